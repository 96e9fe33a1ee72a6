/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvovan.e_running.fragment;

public class MyViewPagerFragment {

    }
