package com.misavio.bfsy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.okhttp.Request;

import org.junit.Test;

import okio.Buffer;

public class HttpRequestBuilderTest {

    @Test
    public void getCarriesTheParamsInTheQuery() {
        Request r = new HttpRequestBuilder().url("http://api.example/v1/clients?type=1")
                .addParams("items", "10").addParams("page", 2)
                .addHeader("Authorization", "Basic x").addHeader("User-Agent", "a")
                .removeHeader("User-Agent").addHeader("User-Agent", "okhttp_v133")
                .method(HttpRequestBuilder.HttpMethod.GET).build().getRequest();
        assertEquals("GET", r.method());
        assertEquals("http://api.example/v1/clients?type=1&items=10&page=2", r.urlString());
        assertEquals("Basic x", r.header("Authorization"));
        assertEquals(1, r.headers("User-Agent").size());
        assertNull(r.body());
    }

    @Test
    public void postCarriesTheParamsAsAForm() throws Exception {
        Request r = new HttpRequestBuilder().url("http://api.service.example/v1/first_charge/obtain")
                .addParams("account", "张三").addParams("id", "7")
                .method(HttpRequestBuilder.HttpMethod.POST).build().getRequest();
        assertEquals("POST", r.method());
        assertEquals("http://api.service.example/v1/first_charge/obtain", r.urlString());
        Buffer body = new Buffer();
        r.body().writeTo(body);
        assertEquals("account=%E5%BC%A0%E4%B8%89&id=7", body.readUtf8());
        assertEquals("application/x-www-form-urlencoded", r.body().contentType().toString());
    }
}
