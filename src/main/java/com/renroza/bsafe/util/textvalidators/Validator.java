package com.renroza.bsafe.util.textvalidators;

import android.widget.EditText;

/**
 * Validator
 * <p/>
 * Java class for validation, it is abstract class which can be implemented in
 * several validation wrapper classes which ca be used to check the validation in
 * EditText
 */

public abstract class Validator {

    /**
     * Subclasses may read or replace this. getErrorMessage ignores its field argument and returns
     * this value.
     */
    protected String errorMessage = null;

    /**
     * Constructor with error message
     *
     * @param message String
     */

    public Validator(String message) {
        // The message is stored as given, null included, so getErrorMessage may return null.
        errorMessage = message;
    }

    /**
     * Method for check EditText Validations
     *
     * @param view EditText
     * @return boolean
     */
    public abstract boolean check(EditText view);

    /**
     * Method to getting error message defined on validation class.
     *
     * @param field EditText
     * @return Error Message
     */
    public String getErrorMessage(EditText field) {

        /**
         * For each custom validator we have default message defined over there so method
         * returns message for particular validator
         */

        return errorMessage;
    }
}
