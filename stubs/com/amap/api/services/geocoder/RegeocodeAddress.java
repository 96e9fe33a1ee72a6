// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see GeocodeSearch. The named place found by a reverse geocode.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
