// Stand-in for the XING API client's Company (com.xing.api.data.profile, not served): employer and job title.
package com.xing.api.data.profile;

public class Company {
    private final String name;
    private final String title;

    public Company(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String name() {
        return name;
    }

    public String title() {
        return title;
    }
}
