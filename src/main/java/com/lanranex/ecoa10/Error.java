package com.lanranex.ecoa10;

import com.lanranex.ecoa10.core.EcoA10Client;

/**
 * Response error code enumerator
 * allows obtaining a translated text representation
 * for the error code that it represents
 */
public enum Error {
    /**
     * Each constant pairs a four-digit code string with a string resource. Codes must stay unique,
     * because fromCode returns the first match in declaration order.
     */
    DEVICE_INCORRECT_DATA("8100", R.string.ECOA10_Error_8100),
    DEVICE_UNABLE_TO_COMMUNICATE("8101", R.string.ECOA10_Error_8101),
    DEVICE_PROTOCOL_ERROR("8102", R.string.ECOA10_Error_8102),
    DEVICE_OPERATION_CANCELLED("8103", R.string.ECOA10_Error_8103),
    DEVICE_UPDATE_FAILED("8104", R.string.ECOA10_Error_8104),
    DEVICE_UPDATE_REBOOT("8105", R.string.ECOA10_Error_8105),
    DEVICE_UPDATE_NEEDED("8208", R.string.ECOA10_Error_8208),
    DEVICE_NOT_INITIALIZED("8209", R.string.ECOA10_Error_8209),
    DEVICE_NOT_OPERATING("8210", R.string.ECOA10_Error_8210),
    DEVICE_BUSY("8211", R.string.ECOA10_Error_8211),
    DEVICE_CHANGED("8212", R.string.ECOA10_Error_8212),
    UPDATE_PROTOCOL_CONNECTING_TO_HOST("8301", R.string.ECOA10_Error_8301),
    UPDATE_PROTOCOL_PERFORMING_PROTOCOL("8302", R.string.ECOA10_Error_8302),
    HOST_PROTOCOL_PROCESSING_INPUT_DATA("8401", R.string.ECOA10_Error_8401),
    HOST_PROTOCOL_CONNECTING_TO_HOST("8402", R.string.ECOA10_Error_8402),
    HOST_PROTOCOL_SENDING_INPUT_FRAME("8403", R.string.ECOA10_Error_8403),
    HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME("8404", R.string.ECOA10_Error_8404),
    HOST_PROTOCOL_PARSING_OUTPUT_DATA("8405", R.string.ECOA10_Error_8405),
    UNMANAGED_ERROR("8000", R.string.ECOA10_Error_8000),
    INVALID_CARD("8003", R.string.ECOA10_Error_8003),
    INVALID_BOX("8004", R.string.ECOA10_Error_8004),
    CANCELLED("8005", R.string.ECOA10_Error_8005);

    /**
     * The errorCode.
     */
    private final String errorCode;

    private final int messageResId;

    /**
     * Constructor.
     *
     * @param errorCode - error code
     * @param resourceId - message resource id
     */
    Error(final String errorCode, final int resourceId) {
        this.errorCode = errorCode;
        this.messageResId = resourceId;
    }

    /**
     * Get errorCode.
     *
     * @return errorCode as String.
     */
    public String getCode() {
        return errorCode;
    }

    /**
     * This method returns the defined error for the input code.
     *
     * @param code The code to seek.
     * @return The enumeration value.
     */
    public static Error fromCode(final String code) {
        // Linear scan with exact, case-sensitive comparison. A null or unknown code never matches,
        // so it falls through to UNMANAGED_ERROR.
        for (final Error error : values()) {
            if (error.getCode().equals(code)) {
                return error;
            }
        }

        //En caso de no encontrarlo, devolvemos el enumerado genérico
        return UNMANAGED_ERROR;
    }

    public String getMessage(){
        // The text is resolved through the context held by EcoA10Client, so its language follows
        // that context's resources and a context must be registered first.
        return EcoA10Client.getContext().getResources().getString(messageResId);
    }
}
