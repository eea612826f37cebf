package co.kr.tordeno.billyangel;

/**
 * A class to declare constants for use in binding expressions.
 * Every variable in data binding templates will have a matching constant in this class
 * which can be used as a Setter identifier.
 * <p>
 * Other non-variable identifiers used in data-binding templates are also declared here.
 */
public class BR {
    /**
     * Zero is the id for a change to every bindable property at once.
     */
    public static final int _all = 0;
}
