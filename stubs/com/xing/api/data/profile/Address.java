// Stand-in for the XING API client's Address (com.xing.api.data.profile, not served): its phone numbers.
package com.xing.api.data.profile;

public class Address {
    private final Phone phone;
    private final Phone mobilePhone;

    public Address(Phone phone, Phone mobilePhone) {
        this.phone = phone;
        this.mobilePhone = mobilePhone;
    }

    public Phone phone() {
        return phone;
    }

    public Phone mobilePhone() {
        return mobilePhone;
    }
}
