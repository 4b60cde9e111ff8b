// Stand-in for the Baidu location client (com.baidu.location.LocationClient): type only.
package com.baidu.location;

public class LocationClient {
}
