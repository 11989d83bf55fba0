/*
 * Collects the driver's personal, car, licence and bank details into one body through a single
 * positional factory. The capitalized field names are the keys of the sent JSON, so renaming a
 * field changes what the server receives.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Body of the driver's complete_registration and update.
 */
public class DriverInfos {
    private String FirstName;
    private String LastName;
    private String Gender;
    private String Email;
    private String PhoneNumber;
    private String Address;
    private String City;
    private String Country;
    private String PostalCode;
    private String NationalIdentityCode;
    private String DriverLicenseId;
    private String CarModel;
    private String CarColor;
    /**
     * Primitive, so it is always present in the body and reads 0 when the caller has no year.
     */
    private int CarYear;
    private String Plate;
    private String LicenseId;
    private int ExperienceLength;
    private String BankAccountNumber;

    /**
     * Takes 18 positional arguments, 16 of them strings, so two swapped strings still compile and
     * silently land in the wrong keys. Keep the argument order in step with every call site when
     * adding or moving a field.
     */
    public static DriverInfos create(String firstName, String lastName, String gender, String email,
                                     String phoneNumber, String address, String city, String country,
                                     String postalCode, String nationalId, String driverLicenseId,
                                     String carModel, String carColor, int carYear, String plate,
                                     String licenseId, int experienceLength, String bankAccountNumber) {
        DriverInfos infos = new DriverInfos();
        infos.FirstName = firstName;
        infos.LastName = lastName;
        infos.Gender = gender;
        infos.Email = email;
        infos.PhoneNumber = phoneNumber;
        infos.Address = address;
        infos.City = city;
        infos.Country = country;
        infos.PostalCode = postalCode;
        // The parameter nationalId fills NationalIdentityCode; the names differ, and the key is
        // the field name.
        infos.NationalIdentityCode = nationalId;
        infos.DriverLicenseId = driverLicenseId;
        infos.CarModel = carModel;
        infos.CarColor = carColor;
        infos.CarYear = carYear;
        infos.Plate = plate;
        infos.LicenseId = licenseId;
        // Primitive like CarYear, so 0 is sent when the caller passes no experience length.
        infos.ExperienceLength = experienceLength;
        infos.BankAccountNumber = bankAccountNumber;
        return infos;
    }
}
