package exceptions;

/** The picker could not do what its host asked, e.g. no picker is shown. */
public class PickerException extends Exception {
    public PickerException(String message) {
        super(message);
    }
}
