package com.renroza.bsafe.util.textvalidators;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * OrValidator
 * <p>
 * Wrapper class for multiple validations: passes when any validator passes
 */

public class OrValidator extends Validator {

    protected List<Validator> validators = new ArrayList<Validator>();

    /**
     * Message of the last failing validator, shown when no message was given.
     */
    protected String lastErrorMessage = null;

    /**
     * Constructor of OrValidator
     */

    public OrValidator() {
        super(null);
    }

    /**
     * Constructor of OrValidator
     *
     * @param message String
     */
    public OrValidator(String message) {
        super(message);
    }

    /**
     * Method for check EditText Validations
     *
     * @param view EditText
     * @return boolean
     */
    @Override
    public boolean check(EditText view) {
        // Stops at the first passing validator. An empty list fails.
        for (Validator validator : validators) {
            try {
                if (validator.check(view)) {
                    return true;
                }
                lastErrorMessage = validator.getErrorMessage(view);
            } catch (Exception s) {
                // A validator that throws counts as a failure, not a pass.
                s.printStackTrace();
                lastErrorMessage = validator.getErrorMessage(view);
            }
        }
        return false;
    }

    @Override
    public String getErrorMessage(EditText field) {
        return errorMessage != null ? errorMessage : lastErrorMessage;
    }

}
