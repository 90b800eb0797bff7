/*
 * Builds transaction receipts in three forms: plain text on a 34-column grid, single-page PDF
 * documents and bitmaps. Each public entry point first asks hasTicket whether the transaction type
 * has a receipt. It then branches on the result. An ACCEPTED result yields two copies: the first
 * has the validation or signature section and one footer, the second drops that section and uses
 * another footer. Any other result yields one ticket ending in a denial block. Text comes from
 * section builders that emit CRLF-ended lines and strip their last CRLF, and the view forms
 * inflate a layout per copy, fill its views from the same builders, then measure, lay out and draw
 * them. Strings, resources and the inflater all come from EcoA10Client.getContext(), which must
 * return a usable context before any call.
 */
package com.lanranex.ecoa10.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.R;
import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.TransactionValidationMethod;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/**
 * Holds only static methods and no fields, so calls share no state beyond the client context and
 * the layout resources.
 */
public class TicketBuilder {

    /**
     * Generate ticket text
     * @param result Transaction result
     * @return Array containing the tickets, or null if the transaction type has no ticket
     * @throws Exception Exception launched if transaction result contains a signature bitmap
     */
    public static String[] createTextTickets(TransactionResult result) throws Exception {
        Log2.log(LogLevel.Info, "Generating text tickets");

        // This check runs before hasTicket, so a REVERSAL result carrying a signature bitmap still
        // throws here instead of returning null; only the view-based builders can place the
        // signature image.
        if (result.signatureBitmap != null) {
            throw new Exception("Can't call generate text tickets with a bitmap signature");
        }

        String[] tickets = null;

        // hasTicket throws UnsupportedOperationException for types outside its switch, and that
        // exception reaches the caller uncaught.
        if (hasTicket(result)) {
            // Only ACCEPTED gets the two-copy layout; every other result value goes to the single
            // denied-style ticket.
            if (result.result == TransactionResult.Result.ACCEPTED)
                tickets = buildTextTicketPages(result);
            else
                tickets = buildSingleTextTicket(result);

            Log2.log(LogLevel.Info, "Text tickets generated");
        } else
            Log2.log(LogLevel.Info, "Transaction type has no ticket");

        // Null, not an empty array, is what a caller sees for a type without a ticket.
        return tickets;
    }

    /**
     * Generate PDF ticket
     * @param result Transaction result
     * @return Array of PDF documents, or null if the transaction type has no ticket
     */
    public static PdfDocument[] createPdfTickets(TransactionResult result) {
        // Passing a null logo leaves the layout's header logo container as the layout defines it.
        return createPdfTicketsWithLogo(result, null);
    }

    /**
     * Generate PDF ticket
     * @param result Transaction result
     * @param headerLogoBitmap Logo bitmap shown in the ticket header
     * @return Array of PDF documents, or null if the transaction type has no ticket
     */
    public static PdfDocument[] createPdfTicketsWithLogo(TransactionResult result, Bitmap headerLogoBitmap) {
        Log2.log(LogLevel.Info, "Generating PDF tickets");

        PdfDocument[] tickets = null;

        if (hasTicket(result)) {
            View[] views = null;

            if (result.result == TransactionResult.Result.ACCEPTED)
                views = inflateTicketViews(result, headerLogoBitmap, R.layout.ecoa10_ticket_pdf);
            else
                views = inflateDeniedTicketView(result, R.layout.ecoa10_ticket_pdf);

            tickets = new PdfDocument[views.length];

            for (int i = 0; i < views.length; i++) {
                // measure(0, 0) passes the MeasureSpec value 0, which is UNSPECIFIED, so the view
                // takes its natural size from its content.
                views[i].measure(0, 0);

                // Page width is fixed at 226 points and the height keeps the view's aspect ratio
                // with integer division: a view measured 452 by 1200 gives 1200 * 226 / 452 = 600.
                // A measured width of 0 makes this divide by zero and throw ArithmeticException.
                int pdfHeight = views[i].getMeasuredHeight() * 226 / views[i].getMeasuredWidth();

                // Lays the view out at the page's own size so drawing at the origin covers the
                // whole page.
                views[i].layout(0, 0, 226, pdfHeight);

                // Each copy gets its own PdfDocument holding one page, and the documents are
                // returned open, so writing and closing them is left to the caller.
                tickets[i] = new PdfDocument();

                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(226, pdfHeight, 1).create();
                PdfDocument.Page page = tickets[i].startPage(pageInfo);
                // Setting the canvas density changes how density-aware bitmaps drawn into the
                // page, such as the logo and signature images, are scaled.
                page.getCanvas().setDensity(640);
                views[i].draw(page.getCanvas());

                // finishPage must come before the document is written or another page is started.
                tickets[i].finishPage(page);
            }

            Log2.log(LogLevel.Info, "PDF tickets generated");
        } else
            Log2.log(LogLevel.Info, "Transaction type has no ticket");

        return tickets;
    }

    /**
     * Generate bitmap ticket
     * @param result Transaction result
     * @return Array of bitmaps, or null if the transaction type has no ticket
     */
    public static Bitmap[] createBitmapTickets(TransactionResult result) {
        // Passing a null logo leaves the layout's header logo container as the layout defines it.
        return createBitmapTicketsWithLogo(result, null);
    }

    /**
     * Generate bitmap ticket
     * @param result Transaction result
     * @param headerLogoBitmap Logo bitmap shown in the ticket header
     * @return Array of bitmaps, or null if the transaction type has no ticket
     */
    public static Bitmap[] createBitmapTicketsWithLogo(TransactionResult result, Bitmap headerLogoBitmap) {
        Log2.log(LogLevel.Info, "Generating bitmap tickets");

        Bitmap[] tickets = null;

        if (hasTicket(result)) {
            View[] views;

            if (result.result == TransactionResult.Result.ACCEPTED)
                views = inflateTicketViews(result, headerLogoBitmap, R.layout.ecoa10_ticket_bmp);
            else
                views = inflateDeniedTicketView(result, R.layout.ecoa10_ticket_bmp);

            tickets = new Bitmap[views.length];

            for (int i = 0; i < views.length; i++) {
                views[i].measure(0, 0);
                // Unlike the PDF path, the view keeps its natural measured size, so the bitmap is
                // drawn at pixel resolution with no rescaling.
                views[i].layout(0, 0, views[i].getMeasuredWidth(), views[i].getMeasuredHeight());

                // ARGB_8888 takes 4 bytes per pixel: a 400 by 1500 view allocates about 2.4 MB per
                // copy. createBitmap throws IllegalArgumentException for a zero width or height.
                tickets[i] = Bitmap.createBitmap(views[i].getMeasuredWidth(), views[i].getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas bmpCanvas = new Canvas(tickets[i]);
                views[i].draw(bmpCanvas);
            }

            Log2.log(LogLevel.Info, "Bitmap tickets generated");
        } else
            Log2.log(LogLevel.Info, "Transaction type has no ticket");

        return tickets;
    }

    /**
     * Check if selected transaction type has ticket
     * @param result Transaction result
     * @return true : Ticket is available / false : Ticket is not available
     */
    public static boolean hasTicket(TransactionResult result) {
        // A null type makes the switch throw NullPointerException.
        switch (result.type) {
            case SALE:
            case REFUND:
            case PREAUTHORIZATION:
            case PREAUTHORIZATION_CONFIRMATION:
            case PREAUTHORIZATION_CANCELLATION:
            case PREAUTHORIZATION_SUBSTITUTION:
                return true;
            // REVERSAL is recognised but has no ticket, so every create method returns null for
            // it.
            case REVERSAL:
                return false;
            default:
                // Any other type constant fails instead of producing a ticket; a new
                // TransactionType needs a case here before tickets can be built for it.
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Build the 2 text tickets. Customer and employee tickets are differenciated.
     * @param result Transaction result
     * @return Array containing 2 strings
     */
    private static String[] buildTextTicketPages(TransactionResult result) {
        // Copy 0 carries the validation section; copy 1 passes true as the flag, which drops
        // validation and switches the footer string.
        String[] ticketPages = new String[2];

        for (int i = 0; i < ticketPages.length; i++) {
            ticketPages[i] = "";

            // Section builders strip their last CRLF, so the first newLine ends the section and
            // the second adds a blank separator line.
            ticketPages[i] += buildCommerceText(result) + newLine();
            ticketPages[i] += newLine();

            ticketPages[i] += buildCardData(result, true) + newLine();
            ticketPages[i] += newLine();

            ticketPages[i] += buildTransactionTypeText(result) + newLine();
            ticketPages[i] += newLine();

            ticketPages[i] += buildResultText(result) + newLine();
            ticketPages[i] += newLine();

            ticketPages[i] += buildAmountText(result) + newLine();
            ticketPages[i] += newLine();

            // The DCC block and its separator appear only for a non-empty DCC message, so no blank
            // lines are added without one.
            if (result.dccMessage.length() > 0) {
                ticketPages[i] += buildDccText(result) + newLine();
                ticketPages[i] += newLine();
            }

            // On the first copy the validation text ends with its own CRLF; on the second it is
            // empty, so the footer follows the previous blank line directly.
            ticketPages[i] += buildValidationText(result, i != 0);

            // The footer comes back without its CRLF, and the newLine below terminates it.
            ticketPages[i] += buildFooterText(result, i != 0);

            ticketPages[i] += newLine();
        }

        return ticketPages;
    }

    /**
     * Build the 2 ticket views. Customer and employee tickets are differenciated.
     * @param result Transaction result
     * @param layoutId Ticket layout identifier
     * @param headerLogoBitmap Logo bitmap shown in the ticket header
     * @return Array containing 2 views
     */
    private static View[] inflateTicketViews(TransactionResult result, Bitmap headerLogoBitmap, int layoutId) {
        View[] ticketViews = new View[2];

        for (int i = 0; i < ticketViews.length; i++) {
            // Inflating with a null root leaves the root's layout params unresolved against a
            // parent; each copy gets a fresh view tree so the two can be filled differently.
            View ticketView = ((LayoutInflater) EcoA10Client.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);

            // This code only ever turns the logo container visible; with no bitmap it stays as the
            // layout declares it.
            if (headerLogoBitmap != null) {
                ((ImageView) ticketView.findViewById(R.id.ticketHeaderLogoImageView)).setImageBitmap(headerLogoBitmap);
                ticketView.findViewById(R.id.ticketHeaderLogoConstraintLayout).setVisibility(View.VISIBLE);
            }

            ((TextView) ticketView.findViewById(R.id.ticketHeaderTextView)).setText(buildCommerceText(result));

            // Passing false suppresses the CONTACTLESS text line because the view shows the
            // contactless image instead.
            String cardDataText = buildCardData(result, false);

            if (cardDataText.length() > 0) {
                TextView ticketCardDataTextView = ticketView.findViewById(R.id.ticketCardDataTextView);
                ticketCardDataTextView.setText(cardDataText);
                ticketCardDataTextView.setVisibility(View.VISIBLE);
            }

            // All three contactless reading types share this image branch; VISA contactless gets
            // its own drawable.
            if (result.readingType == TransactionReadingType.CONTACTLESS_NFC ||
                    result.readingType == TransactionReadingType.CONTACTLESS_CHIP ||
                    result.readingType == TransactionReadingType.CONTACTLESS_MAGSTRIPE) {
                ImageView ticketContactlessImageView = ticketView.findViewById(R.id.ticketContactlessImageView);

                if (result.isVISAContactless)
                    ticketContactlessImageView.setImageResource(R.drawable.ecoa10_contactless_visa);
                else
                    ticketContactlessImageView.setImageResource(R.drawable.ecoa10_contactless);

                ticketContactlessImageView.setVisibility(View.VISIBLE);
            }

            ((TextView) ticketView.findViewById(R.id.ticketTransactionTypeTextView)).setText(buildTransactionTypeText(result));

            // Result, amount and DCC views are made visible only when their text is non-empty;
            // otherwise their visibility is whatever the layout declares.
            String transactionResultText = buildResultText(result);

            if (transactionResultText.length() > 0) {
                TextView ticketTransactionResultTextView = ticketView.findViewById(R.id.ticketTransactionResultTextView);
                ticketTransactionResultTextView.setText(transactionResultText);
                ticketTransactionResultTextView.setVisibility(View.VISIBLE);
            }

            String amountText = buildAmountText(result);

            if (amountText.length() > 0) {
                TextView ticketTransactionAmountTextView = ticketView.findViewById(R.id.ticketTransactionAmountTextView);
                ticketTransactionAmountTextView.setText(amountText);
                ticketTransactionAmountTextView.setVisibility(View.VISIBLE);
            }

            String dccText = buildDccText(result);

            if (dccText.length() > 0) {
                TextView ticketTransactionDCCTextView = ticketView.findViewById(R.id.ticketTransactionDCCTextView);
                ticketTransactionDCCTextView.setText(dccText);
                ticketTransactionDCCTextView.setVisibility(View.VISIBLE);
            }

            // The second copy (i = 1) hides the signature section entirely.
            fillSignatureSection(result, i != 0, ticketView);

            TextView ticketFooterTextView = ticketView.findViewById(R.id.ticketFooterTextView);
            // The footer view is always made visible, on both copies.
            ticketFooterTextView.setText(buildFooterText(result, i != 0));
            ticketFooterTextView.setVisibility(View.VISIBLE);

            ticketViews[i] = ticketView;
        }

        return ticketViews;
    }

    /**
     * Build card data
     * @param result Transaction result
     * @param displayContactless Specifies if contlessness is displayed or not
     * @return String containing transaction result data
     */
    private static String buildCardData(TransactionResult result, boolean displayContactless) {
        // Each part is added only when its source field is non-empty and ends in CRLF; fields are
        // checked with length(), so a null field throws NullPointerException.
        String ticketText = "";

        ticketText += result.cardCardholderName.length() > 0 ? appendLineBreak(result.cardCardholderName) : "";
        ticketText += result.cardAID.length() > 0 ? twoColumnLine(result.cardAID, result.cardAIDLabel) : "";
        // The masked PAN goes left and the sequence number right: a 16-digit PAN with sequence 01
        // gives the masked 16 characters, 16 spaces, then 01.
        ticketText += result.cardPAN.length() > 0 ? twoColumnLine(maskPan(result.cardPAN), result.cardSequenceNumber) : "";
        ticketText += result.transactionNumber.length() > 0 ? twoColumnLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_001), result.transactionNumber) : "";
        // The contactless line depends only on the flag and the reading type, never on a card
        // field.
        ticketText += displayContactless && (result.readingType == TransactionReadingType.CONTACTLESS_NFC || result.readingType == TransactionReadingType.CONTACTLESS_CHIP || result.readingType == TransactionReadingType.CONTACTLESS_MAGSTRIPE) ? appendLineBreak((result.isVISAContactless ? "VISA " : "") + "CONTACTLESS") : "";

        // The last CRLF is dropped so callers control spacing; a result of two characters or
        // fewer, including an empty string, is returned unchanged.
        return ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText;
    }

    /**
     * Build transaction type text
     * @param result Transaction result
     * @return String containing transaction type text
     */
    private static String buildTransactionTypeText(TransactionResult result) {
        String ticketText = "";

        // The label is looked up from a resource named after the enum constant, and the
        // transaction method is appended in parentheses only when non-empty.
        ticketText += appendLineBreak(getTransactionTypeLabel(result.type) + (result.transactionMethod.length() > 0 ? " (" + result.transactionMethod + ")" : ""));

        // With an empty label and no method the text is a bare CRLF, two characters long and so
        // kept; inflateDeniedTicketView still shows it because its length is non-zero.
        return ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText;
    }

    /**
     * Build transaction result text
     * @param result Transaction result
     * @return String containing transaction result data
     */
    private static String buildResultText(TransactionResult result) {
        String ticketText = "";

        // centerLine returns an empty string for an empty bank name, so that line disappears
        // instead of leaving a blank line.
        ticketText += centerLine(result.bankName);

        ticketText += twoColumnLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_002) + result.authorizationCode, EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_003) + result.operationNumber);
        // An empty ARC code is printed as 00.
        ticketText += twoColumnLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_004), EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_005) + (result.arcCode.length() > 0 ? result.arcCode : "00"));
        // The reference line is added only when a reference is present, without centering or
        // wrapping.
        ticketText += result.reference.length() > 0 ? appendLineBreak(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_022) + result.reference) : "";

        return ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText;
    }

    /**
     * Build transaction amount text
     * @param result Transaction result
     * @return String containing transaction amount data
     */
    private static String buildAmountText(TransactionResult result) {
        String ticketText = "";

        // Amount formatting is left to the result's currency object, and the formatted text is
        // then centred.
        ticketText += centerLine(result.currency.getFormattedAmount(result.amount));

        return ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText;
    }

    /**
     * Build DCC text
     * @param result Transaction result
     * @return String containing DCC data
     */
    private static String buildDccText(TransactionResult result) {
        String ticketText = "";

        if (result.dccMessage.length() > 0) {
            // Message lines are split on CRLF, and each is trimmed and re-wrapped to 34 columns.
            // Every wrapped piece is then centred on its own, and the trailing space wrapTextWords
            // leaves after each word counts toward the centering width.
            String[] dccLines = result.dccMessage.split("\\r\\n");

            for (String dccLine : dccLines) {
                String[] dccLineParts = wrapTextWords(dccLine.trim()).split("\\r\\n");

                for (String dccLinePart : dccLineParts) {
                    // Empty pieces, such as those from a blank line in the message, become blank
                    // ticket lines.
                    if (dccLinePart.length() > 0)
                        ticketText += centerLine(dccLinePart);
                    else
                        ticketText += newLine();
                }
            }
        }

        return ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText;
    }

    /**
     * Build validation text
     * @param result Transaction result
     * @param forPrinting Is text for printing. If true, don't return signature
     * @return String containing validation text
     */
    private static String buildValidationText(TransactionResult result, boolean forPrinting) {
        String ticketText = "";

        // Only the first copy gets this block; with forPrinting true the method returns an empty
        // string.
        if (!forPrinting) {
            // A validation method not listed in the switch adds nothing except the trailing
            // newline below.
            switch (result.validationMethod) {
                case WITH_PIN_SIGNATURE_NOT_NECESSARY:
                    ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_006));

                    // String 007 is skipped for terminal types for which
                    // TerminalTypes.omitsTicketNotice returns true.
                    if (!TerminalTypes.omitsTicketNotice(result.terminalType))
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_007));

                    break;

                case WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE:
                    ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_006));
                    ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_008));

                    break;

                case NO_PIN_NO_SIGNATURE:
                    if (!TerminalTypes.omitsTicketNotice(result.terminalType))
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_007));

                    // String 011 is added only for the three contactless reading types.
                    if (result.readingType == TransactionReadingType.CONTACTLESS_NFC ||
                            result.readingType == TransactionReadingType.CONTACTLESS_CHIP ||
                            result.readingType == TransactionReadingType.CONTACTLESS_MAGSTRIPE)
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_011));

                    break;

                // Both signature methods share one body: the PIN line is added only for
                // WITH_PIN_REQUEST_SIGNATURE, and refunds use string 009 instead of 010 before the
                // signature box.
                case REQUEST_SIGNATURE:
                case WITH_PIN_REQUEST_SIGNATURE:
                    if (result.validationMethod == TransactionValidationMethod.WITH_PIN_REQUEST_SIGNATURE)
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_006));

                    if (result.type == TransactionType.REFUND)
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_009)) + signatureBlock();
                    else
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_010)) + signatureBlock();

                    break;
            }

            // Terminates the last line, which for the signature cases is the box's closing dashes
            // that signatureBlock leaves without CRLF.
            ticketText += newLine();
        }

        return ticketText;
    }

    /**
     * Fill signature layout
     * @param result Transaction result
     * @param forPrinting Is fill being made for printing. If true, don't display signature
     * @param ticketView Ticket view
     */
    private static void fillSignatureSection(TransactionResult result, boolean forPrinting, View ticketView) {
        // Any exception while looking up or filling these views is logged through Log2 and
        // swallowed, so a layout lacking these ids yields a ticket without this section instead of
        // failing the whole build.
        try {
            ConstraintLayout ticketSignatureLinearLayout = ticketView.findViewById(R.id.ticketSignatureLinearLayout);
            TextView ticketSignaturePart1TextView = ticketSignatureLinearLayout.findViewById(R.id.ticketSignaturePart1TextView);
            ImageView ticketSignaturePartImageView = ticketSignatureLinearLayout.findViewById(R.id.ticketSignaturePartImageView);
            TextView ticketSignaturePart2TextView = ticketSignatureLinearLayout.findViewById(R.id.ticketSignaturePart2TextView);

            String ticketText = "";

            // The section is made visible only on the first copy; the second sets it GONE
            // explicitly.
            if (!forPrinting) {
                ticketSignatureLinearLayout.setVisibility(View.VISIBLE);

                switch (result.validationMethod) {
                    case WITH_PIN_SIGNATURE_NOT_NECESSARY:
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_006));

                        if (!TerminalTypes.omitsTicketNotice(result.terminalType))
                            ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_007));

                        // The text view receives the lines without their final CRLF, trimmed only
                        // when longer than two characters.
                        ticketSignaturePart1TextView.setText(ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText);

                        break;

                    case WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE:
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_006));
                        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_008));

                        ticketSignaturePart1TextView.setText(ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText);

                        break;

                    case NO_PIN_NO_SIGNATURE:
                        if (!TerminalTypes.omitsTicketNotice(result.terminalType))
                            ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_007));

                        if (result.readingType == TransactionReadingType.CONTACTLESS_NFC ||
                                result.readingType == TransactionReadingType.CONTACTLESS_CHIP ||
                                result.readingType == TransactionReadingType.CONTACTLESS_MAGSTRIPE)
                            ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_011));

                        ticketSignaturePart1TextView.setText(ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText);

                        break;

                    case REQUEST_SIGNATURE:
                    case WITH_PIN_REQUEST_SIGNATURE:
                        if (result.validationMethod == TransactionValidationMethod.WITH_PIN_REQUEST_SIGNATURE)
                            ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_006));

                        if (result.type == TransactionType.REFUND)
                            ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_009));
                        else
                            ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_010));

                        // The dashed top edge stays in the first text view after the CRLF of the
                        // line above it, so it sits directly over the image.
                        ticketText += repeatLine("-");

                        ticketSignaturePart1TextView.setText(ticketText);

                        // The image view becomes visible even when no signature bitmap was
                        // captured, and the dashed line in the second text view closes the area
                        // below it.
                        if (result.signatureBitmap != null)
                            ticketSignaturePartImageView.setImageBitmap(result.signatureBitmap.getBitmap());

                        ticketSignaturePartImageView.setVisibility(View.VISIBLE);

                        ticketSignaturePart2TextView.setText(repeatLine("-"));
                        ticketSignaturePart2TextView.setVisibility(View.VISIBLE);

                        break;
                }
            } else
                ticketSignatureLinearLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log2.logError(ex.getMessage());
        }
    }

    /**
     * Build ticket footer
     * @param result Transaction result
     * @param isForPrinting Selects the footer text of the second ticket copy
     * @return String containing footer text
     */
    private static String buildFooterText(TransactionResult result, boolean isForPrinting) {
        String ticketText = "";

        // The flag picks one of two footer strings per type: 018, or 020 for refunds, on the first
        // copy; 019, or 021 for refunds, on the second.
        if (!isForPrinting) {
            if (result.type == TransactionType.REFUND)
                ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_020));
            else
                ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_018));
        } else {
            if (result.type == TransactionType.REFUND)
                ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_021));
            else
                ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_019));
        }

        // Strips the CRLF that centerLine appended, leaving termination to the caller.
        return ticketText.substring(0, ticketText.length() - 2);
    }

    /**
     * Build single text ticket for denied transaction
     * @param result Transaction result
     * @return String containing ticket
     */
    private static String[] buildSingleTextTicket(TransactionResult result) {
        // The denied layout has no result, DCC, validation or footer sections, and the denial
        // block comes last.
        String ticketText = "";

        ticketText += buildCommerceText(result) + newLine();
        ticketText += newLine();

        ticketText += buildCardData(result, true) + newLine();
        ticketText += newLine();

        ticketText += buildTransactionTypeText(result) + newLine();
        ticketText += newLine();

        ticketText += buildAmountText(result) + newLine();
        ticketText += newLine();

        // The trailing newLine terminates the denial block's closing star line.
        ticketText += buildDeniedText(result) + newLine();

        return new String[] { ticketText };
    }

    /**
     * Build single view ticket for denied transaction
     * @param result Transaction result
     * @param layoutId Ticket layout identifier
     * @return Denied ticket view
     */
    private static View[] inflateDeniedTicketView(TransactionResult result, int layoutId) {
        // No logo is applied here, even when the caller passed one to a WithLogo builder.
        View ticketView = ((LayoutInflater) EcoA10Client.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);

        ((TextView) ticketView.findViewById(R.id.ticketHeaderTextView)).setText(buildCommerceText(result));

        String cardDataText = buildCardData(result, false);

        if (cardDataText.length() > 0) {
            TextView ticketCardDataTextView = ticketView.findViewById(R.id.ticketCardDataTextView);
            ticketCardDataTextView.setText(cardDataText);
            ticketCardDataTextView.setVisibility(View.VISIBLE);
        }

        if (result.readingType == TransactionReadingType.CONTACTLESS_NFC ||
                result.readingType == TransactionReadingType.CONTACTLESS_CHIP ||
                result.readingType == TransactionReadingType.CONTACTLESS_MAGSTRIPE) {
            ImageView ticketContactlessImageView = ticketView.findViewById(R.id.ticketContactlessImageView);

            if (result.isVISAContactless)
                ticketContactlessImageView.setImageResource(R.drawable.ecoa10_contactless_visa);
            else
                ticketContactlessImageView.setImageResource(R.drawable.ecoa10_contactless);

            ticketContactlessImageView.setVisibility(View.VISIBLE);
        }

        String typeText = buildTransactionTypeText(result);

        // The type view is made visible only when its text is non-empty; a bare CRLF still counts
        // as non-empty.
        if (typeText.length() > 0) {
            TextView ticketTransactionTypeTextView = ticketView.findViewById(R.id.ticketTransactionTypeTextView);
            ticketTransactionTypeTextView.setText(typeText);
            ticketTransactionTypeTextView.setVisibility(View.VISIBLE);
        }

        String amountText = buildAmountText(result);

        if (amountText.length() > 0) {
            TextView ticketTransactionAmountTextView = ticketView.findViewById(R.id.ticketTransactionAmountTextView);
            ticketTransactionAmountTextView.setText(amountText);
            ticketTransactionAmountTextView.setVisibility(View.VISIBLE);
        }

        String deniedText = buildDeniedText(result);

        // The error view is made visible only when the denial text is non-empty.
        if (deniedText.length() > 0) {
            TextView ticketTransactionErrorTextView = ticketView.findViewById(R.id.ticketTransactionErrorTextView);
            ticketTransactionErrorTextView.setText(deniedText);
            ticketTransactionErrorTextView.setVisibility(View.VISIBLE);
        }

        return new View[] { ticketView };
    }

    /**
     * Build denied transaction error text
     * @param result Transaction result
     * @return String containing denied text
     */
    private static String buildDeniedText(TransactionResult result) {
        String ticketText = "";

        // The centred header string 012 is followed by a block framed by two 34-star lines that
        // holds the denied code and the wrapped description.
        ticketText += centerLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_012));

        ticketText += appendLineBreak(repeatLine("*"));
        ticketText += appendLineBreak(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_013) + result.deniedCode);
        // The description is wrapped with single spaces between words and a break before any word
        // that would pass column 34.
        ticketText += appendLineBreak(wrapTextCompact(result.deniedDescription));
        ticketText += appendLineBreak(repeatLine("*"));

        return ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText;
    }

    /**
     * Build commerce text
     * @param result Transaction result
     * @return String containing commerce data
     */
    private static String buildCommerceText(TransactionResult result) {
        String ticketText = "";

        // Each address line is included only when non-empty, without centering or wrapping.
        ticketText += result.commerceName.length() > 0 ? appendLineBreak(result.commerceName) : "";
        ticketText += result.commerceAddress.length() > 0 ? appendLineBreak(result.commerceAddress) : "";
        ticketText += result.commerceTown.length() > 0 ? appendLineBreak(result.commerceTown) : "";
        ticketText += result.commerceProvince.length() > 0 ? appendLineBreak(result.commerceProvince) : "";
        // Commerce number and serial number share a row; when their labelled texts total more than
        // 34 characters the serial moves to its own right-aligned line.
        ticketText += twoColumnLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_014) + result.commerceNumber, EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_015) + result.serialNumber);
        // A new SimpleDateFormat is made for each call with the default locale and time zone, and
        // the date and time share one row.
        ticketText += twoColumnLine(EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_016) + new SimpleDateFormat("dd/MM/yyyy").format(result.datetime), EcoA10Client.getContext().getString(R.string.ECOA10_Tickets_017) + new SimpleDateFormat("HH:mm:ss").format(result.datetime));

        return ticketText.length() > 2 ? ticketText.substring(0, ticketText.length() - 2) : ticketText;
    }

    /**
     * Format string with line-feed
     * @param line String to format
     * @return Formatted string
     */
    private static String appendLineBreak(String line) {
        // Both branches keep the line as given, so the result is always the line plus CRLF and an
        // empty line becomes a bare CRLF.
        String ticketLine = line.length() > 0 ? line : "";

        return ticketLine + "\r\n";
    }

    /**
     * Format right alignment
     * @param line String to format
     * @return Formatted string
     */
    private static String rightAlignLine(String line) {
        String ticketLine = "";

        if (line.length() > 0) {
            // A line over 34 characters is emitted without padding or cutting.
            if (line.length() > 34)
                ticketLine = appendLineBreak(line);
            else {
                // Pads so the text ends at column 34: a 3-character line gets 31 leading spaces.
                // An empty line returns an empty string.
                for (int i = 0; i < 34 - line.length(); i++)
                    ticketLine += " ";

                ticketLine += appendLineBreak(line);
            }
        }

        return ticketLine;
    }

    /**
     * Format column alignment
     * @param column1 Column 1 string text
     * @param column2 Column 2 string text
     * @return Formatted string
     */
    private static String twoColumnLine(String column1, String column2) {
        String ticketLine = "";

        // With both columns empty the row returns an empty string and vanishes.
        if (column1.length() > 0 || column2.length() > 0) {
            // An overflowing pair splits over two lines: for example a 20-character and a
            // 16-character column (36 > 34) put column1 alone, then column2 right-aligned below.
            if (column1.length() + column2.length() > 34) {
                ticketLine += appendLineBreak(column1);
                ticketLine += rightAlignLine(column2);
            } else {
                ticketLine += column1;

                // Fills the gap so column2 ends at column 34: a 3-character and a 14-character
                // column get 34 - 3 - 14 = 17 spaces between them.
                for (int i = 0; i < 34 - column1.length() - column2.length(); i++)
                    ticketLine += " ";

                ticketLine += appendLineBreak(column2);
            }
        }

        return ticketLine;
    }

    /**
     * Format middle alignment
     * @param line String to format
     * @return Formatted string
     */
    private static String centerLine(String line) {
        String ticketLine = "";

        if (line.length() > 0) {
            // Only left padding is added, rounded down: a 9-character line gets (34 - 9) / 2 = 12
            // spaces. Lines of 34 or more get none, and an empty line returns an empty string with
            // no CRLF.
            for (int i = 0; i < (34 - line.length()) / 2; i++)
                ticketLine += " ";

            ticketLine += appendLineBreak(line);
        }

        return ticketLine;
    }

    /**
     * Wrap text
     * @param line String to format
     * @return Formatted string
     */
    private static String wrapTextWords(String line) {
        // StringTokenizer skips runs of spaces, so multiple spaces collapse. Each word is written
        // followed by one space, and lineLength counts that space too.
        StringTokenizer tokenizer = new StringTokenizer(line, " ");
        StringBuilder output = new StringBuilder(line.length());
        int lineLength = 0;

        while (tokenizer.hasMoreTokens()) {
            String word = tokenizer.nextToken();

            // Words over 34 characters are chopped: the first chunk fills what is left of the
            // current line, then 34-character chunks follow. With lineLength 10, a 50-character
            // word emits 24 characters and CRLF, and the other 26 start a fresh line, giving
            // lineLength 27.
            while (word.length() > 34) {
                // Math.max holds the cut at 0 once lineLength passes 34; a 34-character word plus
                // its space makes 35. Then only a CRLF is emitted and the whole word is retried on
                // the new line.
                output.append(word.substring(0, Math.max(0, 34 - lineLength)) + "\r\n");
                word = word.substring(Math.max(0, 34 - lineLength));
                lineLength = 0;
            }

            // Breaks before a word that would push the line past 34, so words of 34 or fewer are
            // never split.
            if (lineLength + word.length() > 34) {
                output.append("\r\n");
                lineLength = 0;
            }

            output.append(word + " ");

            lineLength += (word.length() + 1);
        }

        // The output keeps the trailing space after the last word.
        return output.toString();
    }

    /**
     * Get new-line string for Android
     * @return New-line string
     */
    private static String newLine() {
        // Every builder also writes CRLF as a literal and buildDccText splits on it, so line
        // endings must stay CRLF everywhere together.
        return "\r\n";
    }

    /**
     * Draw a signature box
     * @return String containing signature box data
     */
    private static String signatureBlock() {
        // Makes a 34-dash line, four blank lines and a closing dash line that has no CRLF, so
        // callers terminate it.
        String ticketText = "";

        String line = repeatLine("-");

        ticketText += line + "\r\n";
        ticketText += newLine();
        ticketText += newLine();
        ticketText += newLine();
        ticketText += newLine();
        ticketText += line;

        return ticketText;
    }

    /**
     * Repeate text line
     * @param text Text to repeat
     * @return Repeated text
     */
    private static String repeatLine(String text) {
        String ticketText = "";

        // Repeats the text 34 times, so a one-character argument gives a rule exactly the ticket
        // width.
        for (int i = 0; i < 34; i++)
            ticketText += text;

        return ticketText;
    }

    /**
     * Wrap lines in a compact way
     * @param text Text data
     * @return Formatted text
     */
    private static String wrapTextCompact(String text) {
        // Unlike wrapTextWords, a word over 34 characters is never split, and spaces go only
        // between words.
        StringTokenizer tokenizer = new StringTokenizer(text, " ");
        StringBuilder output = new StringBuilder(text.length());
        int lineLength = 0;

        while (tokenizer.hasMoreTokens()) {
            // The separating space is appended before the width check, so a wrapped line ends with
            // it: at lineLength 30, a 5-character word adds a space (31), then 31 + 5 > 34 emits
            // CRLF before the word.
            if (lineLength > 0) {
                output.append(" ");

                lineLength++;
            }

            String word = tokenizer.nextToken();

            // A word over 34 characters triggers this CRLF even at the start of a line, so it
            // follows an empty line and then runs past the width.
            if (lineLength + word.length() > 34) {
                output.append("\r\n");
                lineLength = 0;
            }

            output.append(word);

            lineLength += word.length();
        }

        return output.toString();
    }

    /*
     * PRIVATE UTILITIES
     */

    /**
     * Get transaction type text
     * @param transactionType Transaction type
     * @return Type text
     */
    private static String getTransactionTypeLabel(TransactionType transactionType) {
        // The resource is resolved by name at run time, so SALE looks up ECOA10_Tickets_SALE in
        // the app's package. getIdentifier returns 0 when no such string exists.
        int labelIdentifier = EcoA10Client.getContext().getResources().getIdentifier("ECOA10_Tickets_" + transactionType.name(), "string", EcoA10Client.getContext().getPackageName());

        if (labelIdentifier > 0)
            return EcoA10Client.getContext().getResources().getString(labelIdentifier);

        // A type with no matching string resource gets an empty label instead of an exception.
        return "";
    }

    /**
     * Mask PAN with asteriscs
     * @param pan PAN
     * @return Masked PAN
     */
    private static String maskPan(String pan) {
        // The first 12 characters are hidden: 1234567890123456 becomes twelve asterisks followed
        // by 3456. A PAN shorter than 12 characters is returned unmasked, and every character
        // after the twelfth stays visible.
        if (pan.length() >= 12)
            return "************" + pan.substring(12);

        return pan;
    }
}
