package com.tellalin.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app tells about its user; it goes with every request to the server.
 */
public class TellalinUserDetails {

    private String age = "";
    private String gender = "";

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("age", age).put("gender", gender);
    }
}
