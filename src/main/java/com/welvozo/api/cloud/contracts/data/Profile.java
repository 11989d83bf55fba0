/*
 * Holds the user's profile fields and exposes each through a getter, except the image text.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * The user's profile, from the server's profile reply or from the cached preferences.
 */
public class Profile {
    /**
     * Held as a long, so the number is kept as digits without a plus sign or separators.
     */
    private long PhoneNumber;
    private String FirstName;
    private String LastName;
    private String Gender;
    private String Email;
    private String ImageUrl;
    /**
     * Filled from the imageBase64 argument; it has no getter here, while ImageUrl does.
     */
    private String Image;
    private String Car;

    /**
     * All arguments are positional and five of the eight are strings, so the order must match the
     * fields exactly: a swap still compiles. imageBase64 fills Image, not ImageUrl.
     */
    public static Profile create(long phoneNumber, String firstName, String lastName, String gender, String email,
                                 String imageUrl, String imageBase64, String car) {
        Profile profile = new Profile();
        profile.PhoneNumber = phoneNumber;
        profile.FirstName = firstName;
        profile.LastName = lastName;
        profile.Gender = gender;
        profile.Email = email;
        profile.ImageUrl = imageUrl;
        profile.Image = imageBase64;
        profile.Car = car;
        return profile;
    }

    public long getPhoneNumber() {
        return PhoneNumber;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getGender() {
        return Gender;
    }

    public String getEmail() {
        return Email;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getCar() {
        return Car;
    }
}
