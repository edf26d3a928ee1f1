// Stand-in for the tutorial library's Step (com.hololo.tutorial.library): one page's texts,
// colour and picture.
package com.hololo.tutorial.library;

/**
 * Builder gathers one page's texts, background colour and picture resource, and build() copies
 * them into a Step whose fields only this package reads.
 */
public class Step {

    final String title;
    final String content;
    final String summary;
    final int backgroundColor;
    final int drawable;

    private Step(Builder b) {
        title = b.title;
        content = b.content;
        summary = b.summary;
        backgroundColor = b.backgroundColor;
        drawable = b.drawable;
    }

    public static class Builder {
        private String title;
        private String content;
        private String summary;
        private int backgroundColor;
        private int drawable;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setDrawable(int drawable) {
            this.drawable = drawable;
            return this;
        }

        public Step build() {
            return new Step(this);
        }
    }
}
