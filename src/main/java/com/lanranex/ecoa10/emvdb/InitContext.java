package com.lanranex.ecoa10.emvdb;

import java.util.Date;
import java.util.HashMap;

/**
 * State of one initialization session: its parameters and the updates the host asked for
 */
class InitContext {
    HashMap<String, String> params;
    /**
     * Host date for the pinpad, set when the update host answers DATETIME
     */
    Date dateStep;
    ParametersUpdate parameters;
    LogoUpdate logo;
    SoftwareUpdate software;
}
