/*
 * Lays out image thumbnails either as one scaled image or as a grid of equal square cells.
 * setImages reconciles child views with the new list and binds thumbnails and click handlers.
 * onMeasure writes each image's size and position into its ImageInfo. onLayout then places child i
 * from entry i, so both passes rely on the child count matching the list size.
 */
package com.belvalin.hs.g.cn.patient.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.ImageInfo;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;
import com.belvalin.hs.g.fdm.common.view.photopick.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageContainer extends ViewGroup
{
    private int spacing;
    private int fixedSize;
    /**
     * Holds the list last passed to setImages, not a copy, so the measure pass writes into the
     * caller's ImageInfo objects.
     */
    private List<ImageInfo> images;

    public ImageContainer(Context context)
    {
        super(context);
        init();
    }

    public ImageContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ImageContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        images = new ArrayList<ImageInfo>();
        spacing = getResources().getDimensionPixelSize(R.dimen.M);
    }

    private void setImageClickListener(View imageView, final int position, final List<ImageInfo> imageInfos)
    {
        imageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The URL list is built at tap time from the list captured for this view, and
                // selectIndex makes the viewer open on the tapped image.
                ArrayList<String> imgUrlList = new ArrayList<String>();
                for (ImageInfo info : imageInfos)
                {
                    imgUrlList.add(info.url);
                }

                getContext().startActivity(new Intent(getContext(), PhotoViewActivity.class).putExtra("imgUrlList", imgUrlList).putExtra("selectIndex", position));
            }
        });
    }

    /**
     * Without both dimensions a single image cannot be scaled, so onMeasure lays it out as a grid
     * cell instead.
     */
    private boolean hasSize(ImageInfo info)
    {
        return info.height != 0 && info.width != 0;
    }

    public void setImages(ImageLoader imageLoader, List<ImageInfo> imageInfos)
    {
        int newSize = imageInfos.size();
        int size = images.size();
        // With an unchanged count every child is reused; only a single image whose ratio moved by
        // more than 0.01 needs requestLayout, because the single-image size depends on the ratio
        // while grid cells do not.
        if (size == newSize)
        {
            for (int i = 0; i < newSize; ++i)
            {
                ImageView imageView = (ImageView) getChildAt(i);
                if (imageInfos.size() == 1 && (Math.abs(imageInfos.get(0).ratio - images.get(0).ratio) > 0.01f))
                {
                    requestLayout();
                }
                imageLoader.display(imageView, imageInfos.get(i).thumb, newSize == 1 ? ImageLoader.ImageSize.LARGE : ImageLoader.ImageSize.MEDIUM);
                setImageClickListener(imageView, i, imageInfos);
            }
        }
        else if (newSize <= size)
        {
            for (int i = 0; i < size; ++i)
            {
                if (i >= newSize)
                {
                    // At the first surplus index the trailing views are removed in one call; going
                    // from 5 images to 3, i reaches 3 and 2 views are removed from there. A new
                    // count of 0 removes every child at i = 0.
                    removeViews(i, size - newSize);
                    break;
                }

                ImageView imageView = (ImageView) getChildAt(i);
                setImageClickListener(imageView, i, imageInfos);
                imageLoader.display(imageView, imageInfos.get(i).thumb);
            }
        }
        else
        {
            for (int i = 0; i < newSize; ++i)
            {
                CircleImageView imageView;
                // Existing children are reused first and new ones are appended in order, keeping
                // child i paired with list entry i.
                boolean hasImageView = i < size;
                if (hasImageView)
                {
                    imageView = (CircleImageView) getChildAt(i);
                }
                else
                {
                    imageView = new CircleImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setCornerRadiusDimen(R.dimen.S);
                    imageView.setOval(false);
                    DialogUtils.setupImageView(imageView);
                    addView(imageView);
                }

                setImageClickListener(imageView, i, imageInfos);
                imageLoader.display(imageView, imageInfos.get(i).thumb);
            }
        }

        // The list is swapped in last because the equal-count branch compares the new ratio with
        // the old images entry.
        images = imageInfos;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int size = images.size();
        for (int i = 0; i < size; ++i)
        {
            View childView = getChildAt(i);
            ImageInfo info = images.get(i);
            childView.layout(info.x, info.y, info.x + info.width, info.y + info.height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The container reports the full width from the spec whatever its mode; maxWidth is what
        // remains inside the horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int contentHeight = 0;
        int maxSingleImageSize = maxWidth * 2 / 3;
        int size = images.size();
        if (size == 1 && hasSize(images.get(0)))
        {
            ImageInfo info = images.get(0);
            View childView = getChildAt(0);
            // 使用 fixedSize 定义的宽高
            if (fixedSize != 0)
            {
                info.width = fixedSize;
                info.height = fixedSize;
            }
            else
            {
                // An image is shrunk only when a side exceeds two thirds of maxWidth. With
                // maxWidth 900 the cap is 600: ratio 0.5 gives 600 by 300, and ratio 2 gives 300
                // by 600.
                if (info.width > maxSingleImageSize || info.height > maxSingleImageSize)
                {
                    if (info.ratio < 1)
                    {
                        info.width = maxSingleImageSize;
                        info.height = (int) (maxSingleImageSize * info.ratio);
                    }
                    else
                    {
                        info.width = (int) (maxSingleImageSize / info.ratio);
                        info.height = maxSingleImageSize;
                    }

                }
            }

            childView.measure(MeasureSpec.makeMeasureSpec(info.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(info.height, MeasureSpec.EXACTLY));

            info.x = getPaddingLeft() + spacing;
            info.y = getPaddingTop() + spacing;

            // The single image is inset by spacing on every side, so the content height is its
            // height plus two spacings.
            contentHeight += info.height + spacing * 2;
        }
        else
        {
            int childWidthSpec = 0;
            int childHeightSpec = 0;
             // 使用 fixedSize 定义的宽高
            if (fixedSize != 0)
            {
                childWidthSpec = MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.EXACTLY);
                childHeightSpec = MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.EXACTLY);
            }
            else
            {
                // Each cell is a third of maxWidth minus two spacings; with maxWidth 900 and
                // spacing 10 a cell is 280 and the pitch from one cell to the next is 300.
                childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth / 3 - spacing * 2, MeasureSpec.EXACTLY);
                childHeightSpec = MeasureSpec.makeMeasureSpec(maxWidth / 3 - spacing * 2, MeasureSpec.EXACTLY);
            }

            // Four images form a two-by-two grid; every other count uses three columns.
            int spanCount = size == 4 ? 2 : 3;
            int currentWidth = getPaddingLeft() + spacing;
            int currentHeight = getPaddingTop() + spacing;
            for (int i = 0; i < size; ++i)
            {
                ImageInfo info = images.get(i);
                View childView = getChildAt(i);
                childView.measure(childWidthSpec, childHeightSpec);
                info.width = childView.getMeasuredWidth();
                info.height = childView.getMeasuredHeight();
                info.x = currentWidth;
                info.y = currentHeight;
                currentWidth += childView.getMeasuredWidth() + spacing * 2;

                // The last image adds one spacing below its row, while earlier rows advance by
                // height plus two spacings only when a row fills. Five images in three columns at
                // the numbers above give 10 + 280 + 20 + 280 + 10 = 600 content height.
                if (i + 1 == size)
                {
                    currentHeight += spacing + childView.getMeasuredHeight();
                }
                else
                {
                    if ((i + 1) % spanCount == 0)
                    {
                        currentHeight += childView.getMeasuredHeight() + spacing * 2;
                        currentWidth = getPaddingLeft() + spacing;
                    }
                }
            }
            contentHeight = currentHeight - getPaddingTop();
        }

        setMeasuredDimension(getPaddingLeft() + maxWidth + getPaddingRight(),
                             getPaddingTop() + contentHeight + getPaddingBottom());
    }

}
