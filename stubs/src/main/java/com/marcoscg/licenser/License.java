// Stand-in for com.marcoscg.licenser.License (marcoscgdev Licenser, JitPack only, not served): the
// licences a listed library may carry.
package com.marcoscg.licenser;

public enum License {
    APACHE2("Apache License 2.0"),
    MIT("MIT License");

    private final String title;

    License(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
