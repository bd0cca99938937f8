/*
 * Stand-in for Yandex MapKit's FilterCollection (the library is not served here): search filters as set; the
 * geocoder takes no filters.
 */
package com.yandex.mapkit.search;

import java.util.List;
import java.util.Map;

public class FilterCollection {
    public static class NumberRange {
    }

    public static class DateRange {
    }

    private final List<String> booleanFilters;
    private final Map<String, List<String>> enumFilters;
    private final Map<String, NumberRange> rangeFilters;
    private final Map<String, DateRange> dateFilters;

    public FilterCollection(List<String> booleanFilters, Map<String, List<String>> enumFilters,
                            Map<String, NumberRange> rangeFilters, Map<String, DateRange> dateFilters) {
        this.booleanFilters = booleanFilters;
        this.enumFilters = enumFilters;
        this.rangeFilters = rangeFilters;
        this.dateFilters = dateFilters;
    }
}
