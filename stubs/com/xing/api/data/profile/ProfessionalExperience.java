// Stand-in for the XING API client's ProfessionalExperience (com.xing.api.data.profile, not served).
package com.xing.api.data.profile;

public class ProfessionalExperience {
    private final Company primaryCompany;

    public ProfessionalExperience(Company primaryCompany) {
        this.primaryCompany = primaryCompany;
    }

    public Company primaryCompany() {
        return primaryCompany;
    }
}
