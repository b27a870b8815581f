/*
 * Enum with one constant, QUIT, and no fields or methods.
 */
package jp.valdefen.bgirl;

enum ExitAction
{
  QUIT;
}
