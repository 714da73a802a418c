/*
 * An empty public class with no fields or methods of its own.
 */
package dk.evbefen.borgertip;

public class DataBindingTriggerClass {
}
