package co.kr.tordeno.billyangel;

/**
 * A simple Trigger class to make sure that BR class is generated with the correct values.
 * The BR class is important for Data binding to work correctly.
 *
 * This class doesn't need to be changed by the user.
 */

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
