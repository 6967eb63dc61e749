package com.dalralin.util.safe;

import com.dalralin.util.key.Activation;

/** SHELL (to be written) */
public class ActivationFactory {
    private static final ActivationFactory instance = new ActivationFactory();

    public static ActivationFactory getInstance() {
        return instance;
    }

    public Activation getActivation() throws ActivationException {
        throw new UnsupportedOperationException();
    }

    public Activation createActivator() throws ActivationException {
        throw new UnsupportedOperationException();
    }
}
