/*
 * Holds two host URL pairs, test and release, as reassignable vars ending in "/api/".
 */
package com.lanvitro.giroffo.net

class HttpConstant {
    companion object {
        var debugUrl="http://api.test.tv.service-one.example/api/"
        var releaseUrl="https://api.tv.service-one.example/api/"

        var testBaseUrl="https://tapi.service-two.example/api/"
        var baseUrl="https://api.service-two.example/api/"
    }
}
