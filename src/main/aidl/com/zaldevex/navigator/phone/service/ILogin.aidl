package com.zaldevex.navigator.phone.service;

interface ILogin {
    int getLoginStatus();
    String getRiderId();
    String getSn();
    String getPwd();
}
