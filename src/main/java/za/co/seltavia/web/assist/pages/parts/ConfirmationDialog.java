/*
 * Declares an empty class with no fields, methods or explicit constructor.
 */
package za.co.seltavia.web.assist.pages.parts;

public class ConfirmationDialog
{
}
