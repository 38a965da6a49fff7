// Stand-in for the maker's core library (not served): the keys the component APIs are registered under.
package com.epic.patientengagement.core.component;

public enum ComponentAPIKey {
    MyChartRef,
    Authentication
}
