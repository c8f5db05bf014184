/*
 * Labels the actions a plate can offer: three fixed subclasses carry built-in titles, CustomAction
 * takes any title, and toString returns the title.
 */
package ru.pelraro.fragments.adapter;

public abstract class PlateAction {
    private final String title;

    public PlateAction(String title) {
        this.title = title;
    }

    public static class FeedbackAction extends PlateAction {
        public FeedbackAction() {
            super("Feedback");
        }
    }

    public static class RateAction extends PlateAction {
        public RateAction() {
            super("Rate");
        }
    }

    public static class RatingAction extends PlateAction {
        public RatingAction() {
            super("Rating");
        }
    }

    public static class CustomAction extends PlateAction {

        public CustomAction(String title) {
            super(title);
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
