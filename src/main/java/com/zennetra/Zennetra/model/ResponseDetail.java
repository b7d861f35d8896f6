package com.zennetra.Zennetra.model;

import java.util.List;

/**
 * Holds message lists for the name, email, password and birth date fields, each able to carry
 * several strings.
 */
public class ResponseDetail {
    public List<String> first_name;
    public List<String> last_name;
    public List<String> email;
    public List<String> password;
    public List<String> birth_date;
}
