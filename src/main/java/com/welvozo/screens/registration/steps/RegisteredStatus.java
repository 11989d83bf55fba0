package com.welvozo.screens.registration.steps;

/**
 * The driver's registration status. The ordinals are the codes of the server's
 * registration_status reply; Correction is local only (the driver edits a rejected registration).
 */
public enum RegisteredStatus {
    Pending,
    InitiallyConfirmed,
    CompletelyConfirmed,
    Rejected,
    Correction
}
