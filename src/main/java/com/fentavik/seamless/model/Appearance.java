/*
 * Declares a model type that holds no state and has no behavior.
 */
package com.fentavik.seamless.model;

public class Appearance
{

}
