package com.lanranex.ecoa10.host;

import com.lanranex.ecoa10.Error;
import com.lanranex.ecoa10.core.ByteUtils;
import com.lanranex.ecoa10.core.Settings;
import com.lanranex.ecoa10.core.Settings.SettingKey;
import com.lanranex.ecoa10.hostsession.HostAddress;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Host communication client that implements the DelCo protocol over TCP/IP.
 */
public class HostClient implements Cloneable {

    /**
     * Shared by every instance: each construction clears and refills it, so all clients dial the
     * same list.
     */
    private static ArrayList<HostAddress> hosts = new ArrayList<HostAddress>();

    /**
     * Static like hosts, so these are shared by every instance of the class.
     */
    private static ArrayList<Object> pending = new ArrayList<Object>();
    private static ArrayList<Object> log = new ArrayList<Object>();

    private static byte STX = (byte) 0x02;
    private static byte ETX = (byte) 0x03;
    private static byte ACK = (byte) 0x06;
    private static byte NAK = (byte) 0x15;

    public MessageSet response = null;

    public HostRequest request = new HostRequest();

    /**
     * Creates a copy of this host client instance.
     *
     * @return cloned host client
     * @throws CloneNotSupportedException when cloning is not supported
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Initializes a new host client and loads configured host addresses.
     */
    public HostClient() {
        this.response = new MessageSet();
        this.loadHosts();
    }

    /**
     * Sends the request to the configured host and receives the response message set.
     *
     * @return true when the host returned a valid response
     */
    public boolean exchange() {
        // Steps: 0 build frame, 1 connect, 2 send request, 3 receive response, 4 parse. On failure
        // step keeps the value where it stopped, and buildResponse maps that value to an error.
        boolean ok = false;
        boolean active = true;
        Socket socket = null;
        DataOutputStream dataOut = null;
        DataInputStream dataIn = null;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        ByteArrayOutputStream inBuffer = new ByteArrayOutputStream();
        int step = 0;
        int iteration = 0;

        while(active) {
        	try {
	            switch (step) {
	                case 0:
	                	this.response = new MessageSet();
	                    outBuffer.write(this.request.buildFrame());
	                    // An empty request frame ends at step 0, which reports an input data
	                    // error.
	                    if(outBuffer.size() > 0) step++;
	                    else {
	                    	active = false;
	                    }
	                    break;
	                case 1:
	                    socket = this.connect();
	                    if (socket != null) {
	                    	// Get data streams 
	                    	try {
	                    		dataIn = new DataInputStream(socket.getInputStream());
	                    		dataOut = new DataOutputStream(socket.getOutputStream());
	                    		step++;
	                    	} catch (IOException e) {
	                    		active = false;
	                    	}
	                    } else {	
	                    	active = false;
	                    }
	                    break;  
	                case 2:
	                	// Wait at most 10 s for the host's ACK or NAK to the request.
	                	socket.setSoTimeout(10000);
	                	switch (this.sendRequest(dataOut, dataIn, outBuffer)) {
	                		case 1:
	                			step++;
	                			iteration = 0;
	                			break;
	                		case 0:
	                			iteration++;
	                			// Each NAK resends the same frame. The fourth NAK makes iteration
	                			// 4 and stops, so the request goes out at most four times.
	                			if(iteration > 3) active = false;
	                			break;
		                	default:
		                		active = false;
		                		break;
	                	}
	                	break;
	                case 3:
	                	// The host gets up to 50 s to produce the response frame.
	                	socket.setSoTimeout(50000);
	                	switch (this.receiveResponse(dataOut, dataIn, inBuffer)) {
	                		case 1:
	                			// Closed as soon as the response is acknowledged. The later
	                			// closeSocket call repeats it, and closing a closed socket has no
	                			// effect.
	                			this.closeSocket(socket);
	                			step++;
	                			iteration = 0;
	                			break;
		                	case 0:
		                		iteration++;
		                		if(iteration > 3) active = false;
		                		break;
	                		default:
	                			active = false;
	                			break;
	                	}
	                	break;
	                case 4:
	                	this.response.parse(inBuffer.toByteArray());
	                	ok = true;
	                	active = false;
	                	break;
	            }
        	} catch(Exception e) {
        		active = false;
        	}
        }
        this.closeSocket(socket);
        if(!ok) {
        	this.response = this.buildResponse(request, step);
        }
        return ok;
    }

    /**
     * Creates a socket that connects to one of the configured host addresses.
     *
     * @return connected socket or null when no host is available
     */
    private Socket connect() {
    	// Hosts are tried in configuration order, and the first one that connects within 5 s is
    	// used.
    	for(int i=0;i<hosts.size(); i++) {
    		HostAddress hostAddress = hosts.get(i);
	        try {
	            Socket socket = new Socket();
	            socket.connect(new InetSocketAddress(hostAddress.host, hostAddress.port), 5000);
	            socket.setSoTimeout(50000);
	            return socket;
	        }
	        catch (IOException e) {
	        	// Try the next configured host
	        }
        }
        return null;
    }

    /**
     * Closes the active socket when it is open.
     *
     * @param socket connection socket
     */
    private void closeSocket(Socket socket) {
    	if(socket != null) {
        	try {
        		socket.close();
        	} catch(IOException e) {
        	}
    	}
    }

    /**
     * Writes a data frame to the output stream.
     *
     * @param dataOut output data stream
     * @param b data buffer to send
     * @return true when the frame was written successfully
     */
    private boolean writeFrame(DataOutputStream dataOut, ByteArrayOutputStream b) {
    	try {
			dataOut.write(b.toByteArray(), 0, b.size());
			return true;
		} catch (IOException e) {
		}
    	return false;
    }

    /**
     * Reads a data frame from the input stream.
     *
     * @param dataIn input data stream
     * @param out output buffer for the received bytes
     * @return true when a frame was received
     */
    private boolean readFrame(DataInputStream dataIn, ByteArrayOutputStream out) {
    	int bytesRead = 0;
    	try {
			byte[] b = new byte[4096];
			// A single read of up to 4096 bytes. Bytes that arrive in a later read are not
			// appended. End of stream (-1) returns false and leaves out untouched.
			bytesRead = dataIn.read(b);
			if(bytesRead > 0) {
				out.reset();
                out.write(b, 0, bytesRead);
				return true;
			}
		} catch (IOException e) {
		}
    	return false;
    }

    /**
     * Sends the request frame and waits for ACK or NAK confirmation.
     *
     * @param dataOut output data stream
     * @param dataIn input data stream
     * @param out outgoing request buffer
     * @return 1 when confirmed, 0 when rejected, or -1 on error
     */
    private int sendRequest(DataOutputStream dataOut, DataInputStream dataIn, ByteArrayOutputStream out) {
    	ByteArrayOutputStream reply = new ByteArrayOutputStream(1);

    	if(writeFrame(dataOut, out)) {
	    	if(readFrame(dataIn, reply)) {
	    		// Only the first byte read is checked. Anything other than ACK or NAK falls
	    		// through to -1.
	    		if(reply.toByteArray()[0] == ACK) {
	    			// Request was accepted by host now send ACK as reply
	    	    	if(writeFrame(dataOut, reply)) return 1;
	    		} else if(reply.toByteArray()[0] == NAK) {
	    			// Request was rejected
	    			return 0;
	    		}
	    	}
    	}
    	return -1;
    }

    /**
     * Receives the response frame from the host and answers it with ACK or NAK.
     *
     * @param dataOut output data stream
     * @param dataIn input data stream
     * @param out incoming response buffer
     * @return 1 when the frame was valid and acknowledged, 0 when it has to be received again, or -1 on error
     */
    private int receiveResponse(DataOutputStream dataOut, DataInputStream dataIn, ByteArrayOutputStream out) {
    	// ACK sent returns 1. An ACK that can't be written returns 0 and the frame is read again.
    	// NAK sent returns 0. A NAK that can't be written, or no data, returns -1.
    	ByteArrayOutputStream reply = new ByteArrayOutputStream(1);

    	if(readFrame(dataIn, out)) {
	    	if(this.isValidFrame(out)) {
	    		// Message received from host was valid, confirm by replying ACK
	    		reply.write(ACK);
		    	if(writeFrame(dataOut, reply)) {
		    		return 1;
		    	} else {
		    		return 0;
		    	}
	    	} else {
	    		// Message received from host was not valid, answer by replying NAK
	    		reply.write(NAK);
		    	if(writeFrame(dataOut, reply)) {
		    		return 0;
		    	} else {
		    		return -1;
		    	}
	    	}
    	}
    	return -1;		
    }

    /**
     * Validates the received frame envelope and checksum.
     *
     * @param out incoming response bytes
     * @return true when frame structure and CRC are valid
     */
    private boolean isValidFrame(ByteArrayOutputStream out) {
		// Layout: STX, length at offset 1, data, ETX, 2-byte CRC, so a frame has 8 bytes of
		// overhead. A 20-byte frame must declare length 12.
		if(out.size() > 8) {
			byte[] b = out.toByteArray();
			if((b[0]==STX) && (b[out.size()-3]==ETX)) {
				byte[] crc = new byte[2];
				System.arraycopy(b, b.length-2, crc, 0, 2);
				// The CRC covers every byte before the last two, STX and ETX included.
				if(Crc16.verifyCrc(b, 0, b.length-2, crc)) {
					int length = ByteUtils.readInt(b, 1);
					if(length == (b.length - 8)) {
						return true;
					}
					
				}
			}
		}
		return false;
    }
 
    /**
     * Loads all configured host addresses from persistent settings.
     */
    private void loadHosts() {
    	String host = "";
    	String port = "";
    	
    	// The IP keys are DELCO_HOST_IP1 and DELCO_HOST_IP2. Both hosts share one DELCO_HOST_PORT,
    	// which defaults to 6011.
    	hosts.clear();
    	for(int i=1;i<=2;i++) {
        	try {
            	host = Settings.getInstance().getSetting(SettingKey.DELCO_HOST_IP.name() + String.valueOf(i), "");
            	port = Settings.getInstance().getSetting(SettingKey.DELCO_HOST_PORT.name(), "6011");
        		if(host.length() > 0) {
                	hosts.add(new HostAddress(host, Integer.parseInt(port)));
        		}
        	} catch(Exception e) {
        		// An empty host, or a port that isn't a number, skips only that entry.
        		continue;
        	}
    	}
    }

    /**
     * Builds a local fallback response when communication with host fails.
     *
     * @param request original host request
     * @param step execution step where failure occurred
     * @return generated DelCo message set containing error metadata
     */
    private MessageSet buildResponse(HostRequest request, int step) {
    	MessageSet response = new MessageSet();
    	
    	response.authorization = new AuthorizationRecord();
    	response.authorization.setAuthorizationCode(request.authorization.getAuthorizationCode());  
    	response.authorization.setTerminalNumber(request.authorization.getTerminalNumber());
    	response.authorization.setMerchantName(request.authorization.getMerchantName());
    	// Sequence and reference numbers are the local time as 14 digits, e.g. 20240101093000.
    	response.authorization.setSequenceNumber(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    	response.authorization.setReferenceNumber(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    	response.authorization.setResponseCode(ByteUtils.currentTimeZoneOffset());
    	response.authorization.setVerified(false);
    	
    	response.result = new TransactionResultRecord();
    	if(request.transaction.getAmount().length() > 0) {
    		// The amount is in hundredths: "1250" becomes "12.50", or "12,50" under a
    		// comma-decimal default locale. A non-numeric amount throws NumberFormatException out
    		// of this method.
    		response.result.setTerminalName(String.format("%.2f", (Double.parseDouble(request.transaction.getAmount()) / 100)));
    	}
    	response.result.setTransactionType(request.transaction.getTransactionType());
    	// A fallback is always DENIED, so isAccepted and isConfirmed stay false for it.
    	response.result.setResultCode(ResponseState.Decision.DENIED);
    	response.result.setMessage(request.transaction.getMessage());
    	
    	response.header = new HeaderRecord();
    	switch(step) {
    		case 0:
    			// Error building request frame
    	    	response.header.setHeader(Error.HOST_PROTOCOL_PROCESSING_INPUT_DATA.getCode());
    	    	response.header.setBody(Error.HOST_PROTOCOL_PROCESSING_INPUT_DATA.getMessage());
    			break;
    		case 1:
    			// Error connecting to host
    	    	response.header.setHeader(Error.HOST_PROTOCOL_CONNECTING_TO_HOST.getCode());
    	    	response.header.setBody(Error.HOST_PROTOCOL_CONNECTING_TO_HOST.getMessage());
    			break;
    		case 2:
    			// Error sending request to host
    	    	response.header.setHeader(Error.HOST_PROTOCOL_SENDING_INPUT_FRAME.getCode());
    	    	response.header.setBody(Error.HOST_PROTOCOL_SENDING_INPUT_FRAME.getMessage());
    			break;
    		case 3:
    			// Error receiving the response from host
    	    	response.header.setHeader(Error.HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME.getCode());
    	    	response.header.setBody(Error.HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME.getMessage());
    			break;
    		case 4:
    			// Error parsing the final response from host
    	    	response.header.setHeader(Error.HOST_PROTOCOL_PARSING_OUTPUT_DATA.getCode());
    	    	response.header.setBody(Error.HOST_PROTOCOL_PARSING_OUTPUT_DATA.getMessage());
    			break;
    	}
    	return response;
    }

    /**
     * Creates a copy of this host client.
     *
     * @return cloned host client or null when cloning fails
     */
    public HostClient copy() {
    	try {
    		// This is a shallow copy: request and response are shared with the original.
    		return (HostClient)super.clone();
    	} catch(Exception e) {
    		return null;
    	}
    }
    
    /**
     * Indicates whether this is a valid accepted response for a request without reversal.
     *
     * @return true when the request and response are valid and result is accepted
     */
    public boolean isAccepted() {
    	// This check covers only non-reversal requests. Reversals are checked by isConfirmed.
    	if(this.request != null) {
    		if(!this.request.reversal.isValid()) {
		    	if(this.response != null) {
		    		if(this.response.receipt.isValid() && this.response.result.isValid() && (this.response.result.getResultCode() == ResponseState.Decision.ACCEPTED)) {
		    			return true;
		    		}
		    	}
    		}
    	}
    	return false;
    }
    
    /**
     * Indicates whether this is a valid accepted reversal response.
     *
     * @return true when request is a reversal and response is valid and accepted
     */
    public boolean isConfirmed() {
    	if(this.request != null) {
    		if(this.request.reversal.isValid()) {
		    	if(this.response != null) {
		    		// Unlike isAccepted, a reversal also requires a non-empty receipt reference.
		    		if(this.response.receipt.isValid() && this.response.receipt.getReference().length() > 0 && this.response.result.isValid() && (this.response.result.getResultCode() == ResponseState.Decision.ACCEPTED)) {
		    			return true;
		    		}
		    	}
    		}
    	}
    	return false;
    }
}
