package com.dalralin.backup.server.facade;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class EmailReportingException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public EmailReportingException() {
        super();
    }

    public EmailReportingException(String s) {
        super(s);
    }

    public EmailReportingException(String s, Serializable ... params) {
        super(s, params);
    }

    public EmailReportingException(Throwable throwable, String s) {
        super(throwable, s);
    }

    public EmailReportingException(Throwable throwable, String s, Serializable ... params) {
        super(throwable, s, params);
    }

    public EmailReportingException(Throwable throwable) {
        super(throwable);
    }
}
