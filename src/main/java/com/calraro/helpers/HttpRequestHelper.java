/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package com.calraro.helpers;

public class HttpRequestHelper
{
}
