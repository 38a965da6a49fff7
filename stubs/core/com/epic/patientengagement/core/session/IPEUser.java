// Stand-in for the maker's core library (not served): the signed-in account.
package com.epic.patientengagement.core.session;

public interface IPEUser {
    String getAccountId();
}
