/*
 * Plain holders for a tab's badge text and for its title text with selected and normal colors.
 * TabTitle defaults to empty text, black and gray, and can be changed only through its builder.
 */
package com.belvalin.hs.g.cn.patient.view.verticaltablayout;

import android.content.Context;
import android.graphics.Color;

/**
 * 标签的标题和角标
 */
public class TabEntity {

    public static class TabBadge {
        private final String text;

        public TabBadge(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class TabTitle {
        private String content = "";
        private int selectedColor = Color.BLACK;
        private int normalColor = Color.GRAY;

        public String getContent() {
            return content;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public static class TabTitleBuilder {
            /**
             * The builder edits this single instance and build returns it, so every build call
             * yields the same object, and later setter calls still change it.
             */
            private final TabTitle title = new TabTitle();

            public TabTitleBuilder(Context context) {
            }

            public TabTitleBuilder setContent(String content) {
                // Null content is stored as empty text.
                title.content = content != null ? content : "";
                return this;
            }

            public TabTitleBuilder setTextColor(int selectedColor, int normalColor) {
                title.selectedColor = selectedColor;
                title.normalColor = normalColor;
                return this;
            }

            public TabTitle build() {
                return title;
            }
        }
    }
}
