package com.ixvovan.e_running.event;

/**
 * The city of the searches changed (CityCodeHolder).
 */
public class SwitchCityEvent {
}
