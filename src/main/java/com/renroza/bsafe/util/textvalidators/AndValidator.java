package com.renroza.bsafe.util.textvalidators;

import android.widget.EditText;

/**
 * AndValidator
 * <p>
 * Wrapper class for multiple validations
 */

public class AndValidator extends OrValidator {

    /**
     * Constructor of AndValidator
     */

    public AndValidator() {
        super();
    }

    /**
     * Constructor of AndValidator
     *
     * @param message String
     */
    public AndValidator(String message) {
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
        // Stops at the first failing validator and keeps its message in lastErrorMessage. An empty list
        // passes.
        for (Validator validator : validators) {
            try {
                if (!validator.check(view)) {
                    lastErrorMessage = validator.getErrorMessage(view);
                    return false;
                }
            } catch (Exception s) {
                // A validator that throws counts as a failure, not a pass.
                s.printStackTrace();
                lastErrorMessage = validator.getErrorMessage(view);
                return false;
            }
        }
        return true;
    }

}
