package ru.pelraro.util.log;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int closedSlideVisibilityOffset = 0x7f040072;
        public static final int drawShadowForFirstSlide = 0x7f0400bd;
        public static final int drawShadowForLastSlide = 0x7f0400be;
        public static final int lastSlideTransition = 0x7f04013e;
        public static final int leftOverScrollInFling = 0x7f040153;
        public static final int multipleClosedSlideVisibilityOffset = 0x7f040171;
        public static final int rightOverScrollInFling = 0x7f0401a5;
        public static final int shadow = 0x7f0401b8;
        public static final int shadowRight = 0x7f0401b9;
        public static final int touchExtension = 0x7f040226;
    }
    public static final class id {
        public static final int slide_stack_view_info = 0x7f0902fe;
    }
    public static final class styleable {
        /** Attributes that can be used with a SlideStackView. */
        public static final int[] SlideStackView = {
            0x7f040072, 0x7f0400bd, 0x7f0400be, 0x7f04013e,
            0x7f040153, 0x7f040171, 0x7f0401a5, 0x7f0401b8,
            0x7f0401b9, 0x7f040226
        };
        public static final int SlideStackView_closedSlideVisibilityOffset = 0;
        public static final int SlideStackView_drawShadowForFirstSlide = 1;
        public static final int SlideStackView_drawShadowForLastSlide = 2;
        public static final int SlideStackView_lastSlideTransition = 3;
        public static final int SlideStackView_leftOverScrollInFling = 4;
        public static final int SlideStackView_multipleClosedSlideVisibilityOffset = 5;
        public static final int SlideStackView_rightOverScrollInFling = 6;
        public static final int SlideStackView_shadow = 7;
        public static final int SlideStackView_shadowRight = 8;
        public static final int SlideStackView_touchExtension = 9;
    };
}
