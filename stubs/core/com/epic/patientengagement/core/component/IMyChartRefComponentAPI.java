// Stand-in for the maker's core library (not served): the MyChartRef component's API, implemented by the app.
package com.epic.patientengagement.core.component;

public interface IMyChartRefComponentAPI {
    String getSelectedPersonId(String accountId);

    void setSelectedPersonId(String accountId, String personId);
}
