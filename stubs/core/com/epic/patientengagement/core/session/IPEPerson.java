// Stand-in for the maker's core library (not served): a person the signed-in account can act for.
package com.epic.patientengagement.core.session;

public interface IPEPerson {
    String getIdentifier();

    String getName();
}
