// Stand-in for the XING API client's user profile (com.xing.api.data.profile, not served): the fields the app reads.
package com.xing.api.data.profile;

public class XingUser {
    private final String firstName;
    private final String lastName;
    private final String activeEmail;
    private final Address businessAddress;
    private final Address privateAddress;
    private final ProfessionalExperience professionalExperience;
    private final String permalink;

    public XingUser(String firstName, String lastName, String activeEmail, Address businessAddress,
                    Address privateAddress, ProfessionalExperience professionalExperience, String permalink) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.activeEmail = activeEmail;
        this.businessAddress = businessAddress;
        this.privateAddress = privateAddress;
        this.professionalExperience = professionalExperience;
        this.permalink = permalink;
    }

    public String firstName() {
        return firstName;
    }

    public String lastName() {
        return lastName;
    }

    public String activeEmail() {
        return activeEmail;
    }

    public Address businessAddress() {
        return businessAddress;
    }

    public Address privateAddress() {
        return privateAddress;
    }

    public ProfessionalExperience professionalExperience() {
        return professionalExperience;
    }

    public String permalink() {
        return permalink;
    }
}
