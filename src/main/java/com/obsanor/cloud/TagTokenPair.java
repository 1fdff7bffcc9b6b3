/*
 * Public mutable holder pairing one tag string with one token string.
 */
package com.obsanor.cloud;

public class TagTokenPair{
    public String tag;
    public String token;
    public TagTokenPair(String tag,String token){
        this.tag = tag;
        this.token = token;
    }
}
