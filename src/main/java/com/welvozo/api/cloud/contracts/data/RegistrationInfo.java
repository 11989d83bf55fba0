/*
 * Collects the passenger's names, gender, email and image into one registration or update body.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Body of the passenger's complete_registration and update.
 */
public class RegistrationInfo {
    private String FirstName;
    private String LastName;
    private String Gender;
    private String Email;
    private String Image;

    /**
     * Positional like the other factories: four adjacent strings precede the image, so swapped
     * names still compile.
     */
    public static RegistrationInfo create(String firstName, String lastName, String gender, String email, String imageBase64) {
        RegistrationInfo info = new RegistrationInfo();
        info.FirstName = firstName;
        info.LastName = lastName;
        info.Gender = gender;
        info.Email = email;
        // Gets the text passed as imageBase64.
        info.Image = imageBase64;
        return info;
    }
}
