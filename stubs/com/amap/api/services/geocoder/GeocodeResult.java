// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see GeocodeSearch. The answer to a forward geocode, which nothing here asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
