package ru.pelraro.config.converter;

public class ShowDelayConverter {
    // minutes to seconds, no less than 15 minutes; a non-positive value gives 0
    public int convert(Integer delay) {
        // Example: 5 gives 900 (the 15 minute floor) and 20 gives 1200; 0 or less gives 0.
        return delay > 0 ? Math.max(15 * 60, delay * 60) : 0;
    }
}
