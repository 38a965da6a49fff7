// Stand-in for the maker's core library (not served): an account signed in at one organization.
package com.epic.patientengagement.core.session;

import java.util.List;

public class UserContext {
    final String organizationId;
    private final IPEUser user;
    private final List<IPEPerson> persons;

    public UserContext(String organizationId, IPEUser user, List<IPEPerson> persons) {
        this.organizationId = organizationId;
        this.user = user;
        this.persons = persons;
    }

    public IPEUser getUser() {
        return user;
    }

    public List<IPEPerson> getPersons() {
        return persons;
    }
}
