// Stand-in for the maker's core library (not served): the patient of the open session.
package com.epic.patientengagement.core.session;

public class PatientContext {
}
