// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see RouteSearch. A driving route answer, which nothing here asks for.
package com.amap.api.services.route;

public class DriveRouteResult {
}
