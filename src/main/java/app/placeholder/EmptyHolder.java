/*
 * Class with no fields or methods; instances carry no data.
 */
package app.placeholder;

public class EmptyHolder {
}
