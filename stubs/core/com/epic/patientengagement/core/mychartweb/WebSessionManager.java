// Stand-in for the maker's core library (not served): the patient whose session is open.
package com.epic.patientengagement.core.mychartweb;

import com.epic.patientengagement.core.session.PatientContext;

public class WebSessionManager {
    private static PatientContext patientContext;

    public static PatientContext getPatientContext() {
        return patientContext;
    }

    public static void setPatientContext(PatientContext context) {
        patientContext = context;
    }
}
