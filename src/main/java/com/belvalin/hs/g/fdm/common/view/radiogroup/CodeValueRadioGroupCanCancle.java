/*
 * Lays out a wrapping flow of checkboxes, one per code/text item, each inflated from a required
 * layout, and tracks the checked codes. In single-choice mode it lets the user click the selected
 * box to clear it. addItem stores each item's code in its box's tag and sends clicks to onClick,
 * which updates the remembered box and code and notifies the listener. onMeasure measures the
 * children, counts the wrapped rows into rowCount and sums the row heights. onLayout then uses
 * that count for its per-row gravity offsets and resets its scratch fields rowWidth and rowIndex
 * after each pass.
 */
package com.belvalin.hs.g.fdm.common.view.radiogroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.belvalin.hs.g.fdm.common.R.styleable;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选可取消
 */
public class CodeValueRadioGroupCanCancle extends ViewGroup implements View.OnClickListener {
	private OnCheckedChangeListener listener;
	/**
	 * LEFT and START share 1, CENTER and TOP share 0, and RIGHT and END share 2; onLayout treats
	 * any value other than left or center as right-aligned.
	 */
	public final int GRAVITY_LEFT=1;
	
	public final int GRAVITY_CENTER=0;
	
	public final int GRAVITY_RIGHT=2;
	
	public final int GRAVITY_START=1;
	
	public final int GRAVITY_TOP=0;
	
	public final int GRAVITY_END=2;
	
	public interface OnCheckedChangeListener {
		/**
		 * checkCode is the clicked box's tag and isChecked is its state after the click, false
		 * when a selection was cleared.
		 */
		public void onCheckedChanged(CodeValueRadioGroupCanCancle group, String checkCode, boolean isChecked);
	}
	
	/**
	 * 子元素水平间距
	 */
	private int childMarginHorizontal = 0;
	/**
	 * 子元素竖直间距
	 */
	private int childMarginVertical = 0;
	/**
	 * 子元素的布局文件
	 */
	private int childLayoutRes = 0;
	/**
	 * 子元素的数量
	 */
	private int childCount = 0;
	/**
	 * 标记是否需要执行Layout
	 */
	private boolean needsLayout;
	/**
	 * 布局行数
	 */
	private int rowCount;
	
	/** 当期行的累计宽度*/
	private int rowWidth;
	
	/** 当前的行索引*/
	private int rowIndex;
	/**
	 * 单选或者多选模式
	 * true表明是单选模式，false是多选模式
	 */
	private boolean singleChoice = false;
	/**
	 * 子元素的集合
	 */
	private List<CheckBox> childBoxes;
	/**
	 * 子元素可选项的集合
	 */
	private List<CodeValueItem> items;
	
	/**
	 * 当前如果是单选模式，则用checkedBox保存当前被选中的子元素
	 */
	private CheckBox checkedBox;
	/**
	 * Code matching checkedBox; onClick sets it in single-choice mode, and clearChecked and
	 * setItems null it.
	 */
	private String checkedCode;
	/**
	 * 子元素对齐方式
	 * 既是子元素起始对齐方式，也是换行以后的整体对齐方式
	 * 可选值为GRAVITY_LEFT、GRAVITY_CENTER、GRAVITY_RIGHT
	 */
	private int gravity = GRAVITY_LEFT;
	/**
	 * 一行中的子元素个数
	 * 如果此属性不为1或0，则组件会自适应组件宽度得到每个子元素的WidthMeasureSpec，HeightMeasureSpec仍然以原始值测量
	 * 如果此属性为1或0，则所有子元素以原始值测量
	 * 默认为0
	 */
	private int childCountOneLine = 1;
	
	public CodeValueRadioGroupCanCancle(Context context) {
		this(context,null);
	}
	public CodeValueRadioGroupCanCancle(Context context,AttributeSet attrs) {
		this(context,attrs, 0);
	}
	public CodeValueRadioGroupCanCancle(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		childBoxes = new ArrayList<CheckBox>();
		items = new ArrayList<CodeValueItem>();
		TypedArray ta = context.obtainStyledAttributes(attrs,
				styleable.CodeValueRadioGroup);
		// Attribute defaults are 15px and 5px margins, single-choice mode, left gravity and no
		// per-line width split, replacing the field initialisers.
		childMarginHorizontal = ta.getDimensionPixelSize(styleable.CodeValueRadioGroup_child_margin_horizontal,15);
		childMarginVertical = ta.getDimensionPixelSize(styleable.CodeValueRadioGroup_child_margin_vertical,5);
		childLayoutRes = ta.getResourceId(styleable.CodeValueRadioGroup_child_layout,0);
		singleChoice = ta.getBoolean(styleable.CodeValueRadioGroup_single_choice,true);
		gravity = ta.getInt(styleable.CodeValueRadioGroup_gravity, GRAVITY_LEFT);
		childCountOneLine = ta.getInt(styleable.CodeValueRadioGroup_child_count_oneline, 0);
		// Construction fails without child_layout because every item is inflated from it.
		if(childLayoutRes==0){
			throw new RuntimeException("The attr 'child_layout' must be specified!");
		}
		ta.recycle();
	}
	/**
	 * 从childLayoutRes属性指定的xml中获取一个子元素
	 * @return
	 */
	private CheckBox getChild(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with this group as parent but not attaching gives the root this group's layout
		// params; addItem attaches it later.
		View childView = inflater.inflate(childLayoutRes, this, false);
		if(!(childView instanceof CheckBox)){
			throw new RuntimeException("The attr child_layout's root must be a CheckBox!");
		}
		return (CheckBox)childView;
	}
	
	/**
	 *  清除选项
	 */
	public void clearChecked(){
		// Single-choice mode unchecks just the remembered box, while multi-choice mode scans every
		// box.
		if(singleChoice){
			if(checkedBox!=null){
				checkedBox.setChecked(false);
				checkedBox = null;
				checkedCode = null;
			}
		}else{
			for (CheckBox childBox : childBoxes) {
				if(childBox.isChecked()){
					childBox.setChecked(false);
				}
			}
			checkedBox = null;
			checkedCode = null;
		}
	}

	public void addItems(List<? extends CodeValueItem> children){
		if(children!=null&&children.size()>0){
			for (CodeValueItem codeValueItem : children) {
				addItem(codeValueItem);
			}
		}
	}
	
	public boolean addItem(CodeValueItem item) {
		boolean result = false;
		if(item!=null){
			CheckBox childView = getChild();
			childView.setText(item.getText());
			// The code is kept in the view tag and read back from there by onClick and both
			// getters.
			childView.setTag(item.getCode());
			childView.setOnClickListener(this);
			childBoxes.add(childView);
			addView(childView);
			items.add(item);
			childCount++;
			result = true;
			// Forces onLayout to reposition children even when the group's bounds are unchanged.
			needsLayout = true;
			postInvalidate();
		}
		return result;
	}
	/**
	 * 获得选择的限定条件
	 * @return 返回的每个选择项为code,多个以","隔开
	 */
	public String getCheckedCode() {
		// A remembered single-choice code is returned as is; otherwise checked tags are joined in
		// order with commas, so a and c give "a,c" and none gives an empty string.
		if (singleChoice && !TextUtils.isEmpty(checkedCode)) {
			return checkedCode;
		} else {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < childBoxes.size(); i++) {
				if (childBoxes.get(i).isChecked()) {
					result.append((String)childBoxes.get(i).getTag()).append(",");
				}
			}
			return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
		}
	}
	/**
	 * 获得选择的限定条件
	 * @return 所有选择的code
	 */
	public List<String> getCheckedCodes() {
		List<String> result = new ArrayList<String>();
		// Returns the remembered code alone in single-choice mode, otherwise every checked tag in
		// order, or an empty list.
		if (singleChoice && !TextUtils.isEmpty(checkedCode)) {
			result.add(checkedCode);
		} else {
			for (int i = 0; i < childBoxes.size(); i++) {
				if (childBoxes.get(i).isChecked()) {
					result.add((String)childBoxes.get(i).getTag());
				}
			}
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		// Exceptions thrown while handling the click are caught and dropped.
		try {
			if (singleChoice) {
				
				String code = (String) v.getTag();
				// The box has already toggled itself when its click listener runs, so this is its
				// new state.
				boolean isChecked = ((CheckBox)v).isChecked();
				// Any remembered box is unchecked first. If it is the clicked box, the click has
				// already toggled it off, so the selection is cleared and the listener receives
				// false. If it is another box, the clicked one becomes the new selection.
				if (checkedBox != null ) {
					checkedBox.setChecked(false);
				}else if (checkedBox != null && code.equals(checkedBox.getTag())) {
 					checkedBox.setChecked(true);
 					return ;
				}
				// select or deselect
				if (isChecked) {
					checkedBox = (CheckBox) v;
					checkedCode = code;
				} else {
					checkedBox = null;
					checkedCode = null;
				}
				if (listener != null){
					listener.onCheckedChanged(this, code, isChecked);
				}
			} else {
				// In multi-choice mode no selection is remembered; only the listener is told the
				// new state.
				String code = (String) v.getTag();
				CheckBox childBox = (CheckBox) v;
				if (listener != null){
					listener.onCheckedChanged(this, code, childBox.isChecked());
				}
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs when the bounds changed or needsLayout was set by addItem, setGravity or setItems.
		if (changed || needsLayout) {
			childCount = getChildCount();
			// Sized from the rowCount found by the last onMeasure, one entry per row.
			int startOfLine[] = new int[rowCount+1];
			if(childCount>0){
				//获取整体对齐方式下每行的起始位置
				if(gravity!=GRAVITY_LEFT){
					for(int i=0;i<childCount;i++){
						final View child = getChildAt(i);
						if (child.getMeasuredWidth() + 2 * childMarginHorizontal + rowWidth + getPaddingLeft() + getPaddingRight() > this.getWidth()) {
							if(gravity==GRAVITY_CENTER){
								startOfLine[rowIndex] = (this.getWidth() - rowWidth) / 2;
							}else{
								startOfLine[rowIndex] = this.getWidth() - rowWidth;
							}
							rowIndex++;
							rowWidth = 0;
						}
						rowWidth += child.getMeasuredWidth() + 2 * childMarginHorizontal;
						// The last row ends without a wrap, so its offset is written after its
						// final child.
						if(i == childCount-1){
							if(gravity==GRAVITY_CENTER){
								startOfLine[rowIndex] = (this.getWidth() - rowWidth) / 2;
							}else{
								startOfLine[rowIndex] = this.getWidth() - rowWidth;
							}
						}
					}
					//重置用于Layout的经过处理的rowWidth、rowIndex
					rowIndex = 0;
					rowWidth = 0;
				}
				//如果子元素数量大于0，对每个子元素进行layout
				int rowHeight = 0;
				int totalHeight = 0;
				for (int i = 0; i < childCount; i++) {
					final View child = getChildAt(i);
					// Wrap when the child, its two margins, the row so far and the horizontal
					// padding would exceed the width; the next row begins below the previous row's
					// tallest child plus the vertical margin.
					if (child.getMeasuredWidth() + 2 * childMarginHorizontal + rowWidth + getPaddingLeft() + getPaddingRight() > getWidth()) {
						rowIndex++;
						rowWidth = 0;
						totalHeight += rowHeight + childMarginVertical;
						rowHeight = child.getMeasuredHeight();
					}
					rowHeight = Math.max(child.getMeasuredHeight(), rowHeight);
					int childLeft = 0;
					int childTop = 0;
					int childRight = 0;
					int childBottom = 0;
					// Start offset is 0 for left gravity, so rows then begin at the padding plus
					// one margin.
					childLeft = childMarginHorizontal +rowWidth + getPaddingLeft()+startOfLine[rowIndex];
					childTop = totalHeight + getPaddingTop();
					childRight = childLeft + child.getMeasuredWidth();
					childBottom = childTop + child.getMeasuredHeight();
					child.layout(childLeft, childTop, childRight, childBottom);
					rowWidth += child.getMeasuredWidth() + 2 * childMarginHorizontal;
				}
				// Scratch fields go back to zero for the next layout.
				rowIndex = 0;
				rowWidth = 0;
			}
			needsLayout = false;
		}else{
			Log.d("tag","onLayout:unChanged");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//父容器传入的,是否限制了最大宽度及最大宽度是多少，由宽度的MeasureSpecMode决定
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure has set the measured width that the wrap test below uses.
		int widthModel = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);//传入的最大宽度
		// childCountOneLine above 1 splits the width among that many children; 600px and 3 give
		// each child a 200px spec in the parent's mode.
		if(childCountOneLine!=1&&childCountOneLine!=0){
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize/childCountOneLine, widthModel);
		}
		childCount = getChildCount();
		int totalHeight = 0;
		int rowHeight = 0;
		int rowCount = 0;
		int rowWidth = 0;
		if(childCount>0){
			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				measureChild(child, widthMeasureSpec, heightMeasureSpec);//heightMeasureSize对应传入的heightModel，包括wrap_content和fill_parent(match_parent)两种
				// Mirrors onLayout's wrap test so that the row counts agree.
				if (child.getMeasuredWidth() + 2 * childMarginHorizontal + rowWidth + getPaddingLeft() + getPaddingRight() > this.getMeasuredWidth()) {
						rowCount++;
						totalHeight += rowHeight;
						rowHeight = child.getMeasuredHeight();
						rowWidth = 0;
				}
				rowHeight = Math.max(child.getMeasuredHeight(), rowHeight);
				rowWidth += child.getMeasuredWidth() + 2 * childMarginHorizontal;
			}
			// onLayout reads this to size its offset array.
			this.rowCount = rowCount;
		}
		// Two 40px rows, a 5px vertical margin and no padding give 80 + (1+1)*5 + 5 = 95.
		totalHeight += rowHeight + (rowCount+1)*childMarginVertical+  childMarginVertical + getPaddingBottom() + getPaddingTop();
		setMeasuredDimension(getMeasuredWidth(), totalHeight);
	}

	public void setChoiceMode(boolean singleChoice){
		if(singleChoice){
			// More than one checked box is cleared entirely when switching to single choice.
			if(getCheckedCodes().size()>1){
				this.clearChecked();
			}
		}
		this.singleChoice = singleChoice;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabling or disabling the group does the same to every box.
		if (childBoxes != null && childBoxes.size() > 0) {
			for (View childBox : childBoxes) {
				childBox.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * Values other than GRAVITY_LEFT and GRAVITY_CENTER lay rows out right-aligned.
	 */
	public void setGravity(int newGravity){
		gravity = newGravity;
		needsLayout = true;
		this.requestLayout();
	}
	
	/**
	 * Clears boxes, items and selection, removes the views, then adds the new list; null or empty
	 * input leaves it empty.
	 */
	public void setItems(List<? extends CodeValueItem> children){
		childCount = 0;
		childBoxes.clear();
		items.clear();
		checkedCode = null;
		checkedBox = null;
		needsLayout = true;
		this.removeAllViews();
		this.postInvalidate();
		addItems(children);
	}
	/**
	 * Replaces any earlier listener.
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}
	
}
