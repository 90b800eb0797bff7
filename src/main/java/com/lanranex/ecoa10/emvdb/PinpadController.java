/*
 * Runs a pinpad session as a state machine on one worker thread: either an initialization (setup,
 * host update checks, parameter, logo and software transfers, key loading) or a payment
 * transaction (card read, online authorization, PIN, DCC choice, signature, reversal). The worker
 * loops while running and hands the current status to one handler, which acts on the current event
 * and sets the next status and event. Messenger, InteractionTimer and signature callbacks arrive
 * on other threads, store their data and set the event, and waiting handlers notice the change by
 * polling every 100 ms. Errors pass through handleError, which reports once per session and then
 * sends the pinpad to idle or closes the link. A fair one-permit semaphore lets a new session
 * start only after the previous worker has left its loop.
 */
package com.lanranex.ecoa10.emvdb;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanranex.ecoa10.Currency;
import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.Error;
import com.lanranex.ecoa10.ExtraParameters;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.R;
import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionRequestSignatureInformation;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.core.ByteUtils;
import com.lanranex.ecoa10.core.DeviceChecks;
import com.lanranex.ecoa10.core.EcoA10Client;
import com.lanranex.ecoa10.core.EventDispatcher;
import com.lanranex.ecoa10.core.InteractionTimer;
import com.lanranex.ecoa10.core.Log2;
import com.lanranex.ecoa10.core.PaymentSystem;
import com.lanranex.ecoa10.core.Settings;
import com.lanranex.ecoa10.core.TerminalTypes;
import com.lanranex.ecoa10.core.TransactionField;
import com.lanranex.ecoa10.emvdb.PupFrame.FrameType;
import com.lanranex.ecoa10.core.host.HostExchange;
import com.lanranex.ecoa10.host.ResponseState.Decision;
import com.lanranex.ecoa10.hostsession.DateStep;
import com.lanranex.ecoa10.hostsession.FileCollection;
import com.lanranex.ecoa10.hostsession.FileTransfer;
import com.lanranex.ecoa10.hostsession.UpdateProtocol;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Drives the PUP pinpad through initialization and transaction sessions
 * as a state machine running on a worker thread.
 */
public final class PinpadController extends PaymentSystem implements PinpadListener, InteractionTimer.Listener {
	/**
	 * An enum for session status.
	 */
	private enum SessionStatus {
		/**
		 * Each value except UNKNOWN is a step that the worker loop maps to one handler method, and
		 * that handler reads the current event to decide what to do within the step.
		 */
		START_COMMUNICATION,
		INITIALIZE_PINPAD,
		GO_UPDATE_PARAMETERS,
		UPDATE_PARAMETERS,
		GO_REQUEST_LOAD_KEYS,
		REQUEST_LOAD_KEYS,
		GO_LOAD_KEYS,
		LOAD_KEYS,
		UPDATE_LOGO,
		UPDATE_SOFTWARE,
		UPDATE_SOFTWARE_DATA,
		UPDATE_SOFTWARE_FINALIZE,
		/**
		 * Visited right after connecting and again near the end of a session; firstPassDone
		 * decides whether the pinpad's idle reply starts the session's work or ends it.
		 */
		SET_IDLE_STATUS,
		REQUEST_CARD_READ,
		REQUEST_TRACK2_READ,
		WAIT_CARD_READ,
		GO_ONLINE,
		EMV_RESULT,
		CONFIRM_TRANSACTION_RESULT,
		REVERSE_TRANSACTION,
		REQUEST_PIN_ONLINE,
		REQUEST_SIGNATURE,
		REQUEST_DCC_SELECTION,
		FINALIZE_TRANSACTION,
		STOP_COMMUNICATION,
		/**
		 * Starting value only; resetState sets START_COMMUNICATION before a worker runs, and the
		 * worker loop has no case for UNKNOWN.
		 */
		UNKNOWN
	}
	
	/**
	 * An enum for session event.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private enum SessionEvent {
		/**
		 * A handler that exchanges a frame with the pinpad moves from OUTPUT_SEND to
		 * WAIT_OUTPUT_SENT when sending, from OUTPUT_SENT to WAIT_RECEIVE_INPUT, and then acts on
		 * INPUT_RECEIVED; the Messenger callbacks supply OUTPUT_SENT, ERROR_SENDING,
		 * INPUT_RECEIVED and the timeouts.
		 */
		OUTPUT_SEND,
		ERROR_SENDING,
		WAIT_OUTPUT_SENT,
		OUTPUT_SENT,
		WAIT_RECEIVE_INPUT,
		INPUT_RECEIVED,
		/**
		 * Messaging timeouts come from onMessagingTimeout; most handlers report them as
		 * DEVICE_OPERATION_CANCELLED, while waitCardRead and handleEmvResult route them through
		 * reverseWithError once a chip read has been authorized.
		 */
		TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION,
		TIMEOUT_DEVICE_MESSAGING,
		/**
		 * Raised by onUserInteractionEvent when the USER_INTERACTION timer started by a card, PIN,
		 * DCC or signature step expires.
		 */
		TIMEOUT_USER_INTERACTION,
		/**
		 * Paired with statuses whose handler ignores the event and acts at once, such as
		 * GO_ONLINE, GO_LOAD_KEYS, REVERSE_TRANSACTION and FINALIZE_TRANSACTION.
		 */
		WITHOUT_EVENT,
		/**
		 * The ACTION events drive the app-side signature exchange in requestSignature;
		 * onSignatureReceived supplies ACTION_RESULT.
		 */
		ACTION_REQUEST,
		ACTION_WAIT,
		ACTION_RESULT,
		/**
		 * Set by onConnectionException; when reported through handleError it leads straight to
		 * STOP_COMMUNICATION instead of an idle request.
		 */
		DEVICE_CONNECTION_EXCEPTION,
		UNKNOWN
	}
	
	/**
	 * Names of the interaction timers.
	 */
	public enum UserInteraction {
		/**
		 * The constant's name is the timer key passed to interactionTimer.start, and
		 * onUserInteractionEvent matches the same string.
		 */
		USER_INTERACTION
	}
	
	/**
	 * Chooses which flow setIdleStatus and handleInitializePinpad follow, and whether errors and
	 * busy reports go to the initialization or the transaction callbacks.
	 */
	private enum SessionPhase {
		INITIALIZATION,
		TRANSACTION
	}
	
	/**
	 * Loop condition of the worker. resetState sets it before the worker starts; releaseWait,
	 * stopCommunication and a failed connect clear it.
	 */
	private volatile boolean running;
	/**
	 * Set by the first handleError of a session so later errors are not reported again;
	 * setIdleStatus also checks it before reporting an initialization outcome. resetState clears
	 * it.
	 */
	private boolean errorReported = false;
	/**
	 * False until the first idle reply of the session; after that, the next idle reply ends the
	 * session instead of starting work.
	 */
	private boolean firstPassDone = false;
	
	/**
	 * Current step, written through setStatus; the worker reads it at the top of each loop pass.
	 */
	private SessionStatus status = SessionStatus.UNKNOWN;
	/**
	 * Current event, written by the worker and by callbacks on other threads through setEvent.
	 */
	private SessionEvent event = SessionEvent.UNKNOWN;
	
	/**
	 * Set by startInitialization or startTransaction before startWorker runs; handleError and
	 * startWorker use it to pick initialization or transaction callbacks.
	 */
	private SessionPhase phase;
	/**
	 * Built with the inherited connection and this controller, which implements the PinpadListener
	 * callbacks that report send results, input frames, messaging timeouts and connection loss.
	 */
	private Messenger messenger = new Messenger(this.connection, this);
	/**
	 * Runs named user-interaction timeouts and calls onUserInteractionEvent with the timer's name
	 * when one expires.
	 */
	private InteractionTimer interactionTimer = new InteractionTimer(this);
	/**
	 * One fair permit, taken by startWorker for the worker's whole run. previousWorkerEnded and
	 * releaseWait take it only to learn that the previous worker has left its loop.
	 */
	private Semaphore lock = new Semaphore(1, true);
	private Thread worker;
	/**
	 * Last frame delivered by onInputReceived; handlers check its type before takeInput copies and
	 * clears it, and waitCardRead and confirmTransactionResult read it in place.
	 */
	private ResponseFrame pendingInput;
	/**
	 * Holds the caller's parameters, the host date and the pending parameter, logo and software
	 * transfers of an initialization; the first handleError of a session replaces it with a new
	 * InitContext.
	 */
	private InitContext initContext;
	/**
	 * Holds a transaction's parameters, card read, host exchange, reading type, PIN flag, chosen
	 * currency and signature; each startTransaction replaces it.
	 */
	private TransactionContext transactionContext;
	/**
	 * Progress through key loading: key list index, retry counters, host key material and the
	 * pinpad's key response. resetState clears it, and it is created when key loading begins or a
	 * renewal is requested.
	 */
	private KeyState keyState;
	/**
	 * Set from the pinpad's setup reply and left alone by resetState, so a transaction session,
	 * which normally does not pass through INITIALIZE_PINPAD, uses the setup read by an earlier
	 * initialization.
	 */
	private PinpadSetup pinpadSetup;
	
	/**
	 * Constructor.
	 * 
	 * @param device The device information.
	 */
	public PinpadController(final Device device) {
		// Registers this payment system as the PUP kind for the given device.
		super(Kind.PUP, device);
	}
	
	/**
	 * Sets phase and a fresh InitContext holding a copy of the caller's map, then starts the
	 * worker; phase is set first because startWorker uses it to pick the DEVICE_BUSY callback when
	 * a worker is still active.
	 */
	@Override
	public void startInitialization(final HashMap<String, String> parameters) {
		// Waits up to 5 seconds for an earlier worker; the result is ignored here because
		// startWorker checks again before starting.
		previousWorkerEnded();
		this.phase = SessionPhase.INITIALIZATION;
		this.initContext = new InitContext();
		this.initContext.params = new HashMap<>(parameters);
		
		startWorker();
	}
	
	/**
	 * Same start sequence as startInitialization for a transaction, with PUP_BOX filled in when
	 * the caller left it out.
	 */
	@Override
	public void startTransaction(final HashMap<String, String> parameters) {
		previousWorkerEnded();
		this.phase = SessionPhase.TRANSACTION;
		this.transactionContext = new TransactionContext();
		this.transactionContext.params = new HashMap<>(parameters);
		
		// A caller-supplied PUP_BOX wins; otherwise the PUP_BOX setting is used, defaulting to
		// "0", and routeTransaction later reads this value to choose a track-2 or a card read for
		// sales.
		if (!parameters.containsKey(TransactionField.PUP_BOX.getName())) {
			transactionContext.params.put(
				TransactionField.PUP_BOX.getName(),
				Settings.getInstance().getSetting(Settings.SettingKey.PUP_BOX, "0")
			);
		}
		
		startWorker();
	}
	
	/**
	 * Ends the current session from outside and blocks the caller until the worker has left its
	 * loop.
	 */
	@Override
	public void stopWorker() {
		releaseWait();
	}
	
	/**
	 * Accepts an image only while the worker waits in the app-side signature step; a bitmap
	 * arriving in any other state is dropped.
	 */
	@Override
	public void onSignatureReceived(final Bitmap image) {
		if (this.phase != SessionPhase.TRANSACTION || this.status != SessionStatus.REQUEST_SIGNATURE || this.event != SessionEvent.ACTION_WAIT) {
			return ;
		}
		
		Log2.log(LogLevel.Info, "Request signature received");
		// Stored before the event changes, so the image is in place once the worker acts on
		// ACTION_RESULT.
		this.transactionContext.signature = image;
		
		setEvent(SessionEvent.ACTION_RESULT);
	}
	
	/**
	 * Clears running so the loop stops after the pass in progress, then takes and returns the
	 * permit, which blocks until the worker has released it. Nothing happens when no session is
	 * running. Ending this way bypasses stopCommunication, so timers and the Messenger are not
	 * closed here.
	 */
	private void releaseWait() {
		if (this.running) {
			this.running = false;
			this.lock.acquireUninterruptibly();
			this.lock.release();
		}
	}
	
	/**
	 * Waits up to 5 seconds for the previous session's worker, which still closes the link after
	 * reporting its result and reads phase and context until it ends. Acquiring and releasing at
	 * once only tests that it has finished; startWorker takes the permit for the new worker.
	 */
	private boolean previousWorkerEnded() {
		try {
			if (this.lock.tryAcquire(5, TimeUnit.SECONDS)) {
				this.lock.release();
				return true;
			}
		} catch (InterruptedException ex) {}
		return false;
	}
	
	/**
	 * Starts a worker only when the permit is free and no session is marked running; otherwise no
	 * thread starts and DEVICE_BUSY goes to the callback for the phase just set.
	 */
	private void startWorker() {
		if (previousWorkerEnded() && !this.running) {
			// Set before the thread starts, so a stopWorker or a second start made right away finds
			// the session running and the permit held.
			resetState();
			this.lock.acquireUninterruptibly();
			// The new worker inherits the permit acquired above and releases it when its loop
			// ends.
			this.worker = createWorker();
			this.worker.start();
			return ;
		}
		
		// Busy path: the caller learns through the phase's error callback, since the start methods
		// return nothing.
		switch (this.phase) {
		case INITIALIZATION:
			EventDispatcher.getInstance().onInitializationError(Error.DEVICE_BUSY);
			break;
			
		case TRANSACTION:
			EventDispatcher.getInstance().onTransactionError(Error.DEVICE_BUSY);
			break;
		}
	}
	
	/**
	 * Returns the state machine to START_COMMUNICATION with WITHOUT_EVENT and clears per-session
	 * flags, timers and key state; phase, both contexts and pinpadSetup stay as set.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void resetState() {
		this.status = SessionStatus.START_COMMUNICATION;
		this.event = SessionEvent.WITHOUT_EVENT;
		this.running = true;
		this.interactionTimer.cancelAll();
		this.errorReported = false;
		this.firstPassDone = false;
		this.keyState = null;
	}
	
	/**
	 * The loop checks running before each pass, so clearing it stops the worker after the current
	 * pass, which may include a 100 ms sleep or a blocking host exchange. Every handler runs once
	 * per pass and returns.
	 */
	private Thread createWorker() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						switch (status) {
						case START_COMMUNICATION:
							handleStartCommunication();
							break;
						case INITIALIZE_PINPAD:
							handleInitializePinpad();
							break;
						case GO_UPDATE_PARAMETERS:
							handleGoUpdateParameters();
							break;
						case UPDATE_PARAMETERS:
							handleUpdateParameters();
							break;
						case GO_REQUEST_LOAD_KEYS:
							requestKeysUpdate();
							break;
						case REQUEST_LOAD_KEYS:
							requestLoadKeys();
							break;
						case GO_LOAD_KEYS:
							goLoadKeys();
							break;
						case CONFIRM_TRANSACTION_RESULT:
							confirmTransactionResult();
							break;
						case LOAD_KEYS:
							loadKeys();
							break;
						case UPDATE_LOGO:
							updateLogo();
							break;
						case UPDATE_SOFTWARE:
							updateSoftware();
							break;
						case UPDATE_SOFTWARE_DATA:
							updateSoftwareData();
							break;
						case UPDATE_SOFTWARE_FINALIZE:
							updateSoftwareFinalize();
							break;
						case SET_IDLE_STATUS:
							setIdleStatus();
							break;
						case REQUEST_CARD_READ:
							requestCardRead();
							break;
						case REQUEST_TRACK2_READ:
							requestTrack2Read();
							break;
						case WAIT_CARD_READ:
							waitCardRead();
							break;
						case GO_ONLINE:
							goOnline();
							break;
						case EMV_RESULT:
							handleEmvResult();
							break;
						case REVERSE_TRANSACTION:
							reverseTransaction();
							break;
						case REQUEST_PIN_ONLINE:
							requestPinOnline();
							break;
						case REQUEST_DCC_SELECTION:
							requestDccSelection();
							break;
						case REQUEST_SIGNATURE:
							requestSignature();
							break;
						case FINALIZE_TRANSACTION:
							finalizeTransaction();
							break;
						case STOP_COMMUNICATION:
							stopCommunication();
							break;
						}
					} catch (Exception ex) {
						Log2.log(LogLevel.Debug, "Exception: " + ex.getMessage());
						Log2.log(LogLevel.Debug, Log.getStackTraceString(ex));
						
						handleError(Error.UNMANAGED_ERROR);
					}
				}
				
				// Released only after the loop exits, which is what previousWorkerEnded and
				// releaseWait wait for.
				lock.release();
			}
		});
	}
	
	/**
	 * Messenger callback after a request has gone out; the waiting handler moves from
	 * WAIT_OUTPUT_SENT to its OUTPUT_SENT case.
	 */
	@Override
	public void onOutputSent() {
		setEvent(SessionEvent.OUTPUT_SENT);
	}
	
	/**
	 * Messenger callback for a failed send; the current handler turns ERROR_SENDING into an error
	 * or a reversal.
	 */
	@Override
	public void onSendError() {
		setEvent(SessionEvent.ERROR_SENDING);
	}
	
	/**
	 * Maps the Messenger's two timeout kinds onto session events; any other kind leaves the event
	 * unchanged.
	 */
	@Override
	public void onMessagingTimeout(final Messenger.Event event) {
		switch (event) {
		case DEVICE_MESSAGING:
			setEvent(SessionEvent.TIMEOUT_DEVICE_MESSAGING);
			break;
			
		case DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
			setEvent(SessionEvent.TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION);
			break;
		}
	}
	
	/**
	 * Stores the frame before setting INPUT_RECEIVED, so a worker that sees the event finds the
	 * frame already in place.
	 */
	@Override
	public void onInputReceived(final ResponseFrame frame) {
		storeInput(frame);
		setEvent(SessionEvent.INPUT_RECEIVED);
	}
	
	private void storeInput(final ResponseFrame input) {
		this.pendingInput = input;
	}
	
	/**
	 * Returns a copy of the stored frame and empties the slot; with no stored frame the copy call
	 * throws NullPointerException, which the worker loop reports as UNMANAGED_ERROR.
	 */
	private ResponseFrame takeInput() {
		final ResponseFrame input = this.pendingInput.copy();
		this.pendingInput = null;
		return input;
	}
	
	/**
	 * setStatus and setEvent share this object's monitor, so writes from the worker and from
	 * callback threads happen one at a time.
	 */
	private synchronized void setStatus(final SessionStatus status) {
		Log2.log(LogLevel.Debug, "STATUS: " + status.toString());
		this.status = status;
	}
	
	private synchronized void setEvent(final SessionEvent event) {
		Log2.log(LogLevel.Debug, "EVENT: " + event.toString());
		this.event = event;
	}
	
	/**
	 * Writes status before event; a handler changing step uses it so the next handler begins at
	 * the given event.
	 */
	private void setState(final SessionStatus status, final SessionEvent event) {
		setStatus(status);
		setEvent(event);
	}
	
	/**
	 * Opens the pinpad link; on success the first step is an idle request, whose reply starts the
	 * session's work.
	 */
	private void handleStartCommunication() {
		if (this.messenger.connect()) {
			setState(SessionStatus.SET_IDLE_STATUS, SessionEvent.OUTPUT_SEND);
		} else {
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			// handleError has just chosen STOP_COMMUNICATION, but clearing running ends the loop
			// after this pass, so that state is not run.
			this.running = false;
		}
	}
	
	/**
	 * Picks the first transaction step from the TRANSACTION_TYPE parameter. A missing or unknown
	 * type makes valueOf throw and an unlisted type throws in default; both are caught and
	 * reported as DEVICE_PROTOCOL_ERROR. For example SALE with PUP_BOX "0" goes to
	 * REQUEST_TRACK2_READ, while SALE with PUP_BOX "3" goes to REQUEST_CARD_READ.
	 */
	private void routeTransaction() {
		try {
			this.transactionContext.transactionType = TransactionType.valueOf(
				this.transactionContext.params.get(TransactionField.TRANSACTION_TYPE.getName())
			);
			
			switch (this.transactionContext.transactionType) {
			case SALE:
			case PREAUTHORIZATION:
				// PUP_BOX is present here because startTransaction fills it in when the caller
				// omits it.
				if (this.transactionContext.params.get(TransactionField.PUP_BOX.getName())
						.equals("0")) {
					setState(SessionStatus.REQUEST_TRACK2_READ, SessionEvent.OUTPUT_SEND);
				} else {
					setState(SessionStatus.REQUEST_CARD_READ, SessionEvent.OUTPUT_SEND);
				}
				break;
				
			case REFUND:
				// A refund marked WITHOUT_CARD_READ goes online with no card; any other refund
				// reads track 2, which requestTrack2Read sends in REFUND mode.
				if (this.transactionContext.params.containsKey(ExtraParameters.REFUND_TYPE.getValue()) &&
					this.transactionContext.params.get(ExtraParameters.REFUND_TYPE.getValue())
						.equals(ExtraParameters.RefundType.WITHOUT_CARD_READ.getValue())) {
					setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
				} else {
					setState(SessionStatus.REQUEST_TRACK2_READ, SessionEvent.OUTPUT_SEND);
				}
				
				break;
				
			// These types go online without reading a card.
			case REVERSAL:
			case PREAUTHORIZATION_CONFIRMATION:
			case PREAUTHORIZATION_CANCELLATION:
			case PREAUTHORIZATION_SUBSTITUTION:
				setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
				break;
				
			default:
				throw new UnsupportedOperationException();
			}
		} catch (Exception ex) {
			handleError(Error.DEVICE_PROTOCOL_ERROR);
		}
	}
	
	/**
	 * Last state of a session that ends through the state machine: cancels timers, closes the
	 * Messenger and clears running so the loop exits and frees the permit.
	 */
	private void stopCommunication() {
		this.interactionTimer.cancelAll();
		this.messenger.close();
		this.running = false;
	}
	
	/**
	 * Sends the setup request and acts on the pinpad's setup reply. Like the other pinpad handlers
	 * it advances one event per worker pass: OUTPUT_SEND sends, WAIT_OUTPUT_SENT and
	 * WAIT_RECEIVE_INPUT sleep 100 ms until a callback changes the event, OUTPUT_SENT starts
	 * waiting for the reply, and INPUT_RECEIVED checks the frame type. Send errors, timeouts and a
	 * lost link end in handleError.
	 */
	private void handleInitializePinpad() throws InterruptedException {
		final PinpadSetupRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			message = new PinpadSetupRequest();
			message.setTimeout(20);
			message.setRetries(200);
			
			// Set only after the host answered DATETIME, so the pinpad gets that date on this
			// second setup request.
			if (this.initContext.dateStep != null) {
				message.setDate(this.initContext.dateStep);
			}
			
			// Set before send, so an onOutputSent or onSendError fired during or just after send
			// is not overwritten by this line.
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.InitializePinpadInput) {
				this.pinpadSetup = (PinpadSetup) takeInput().copy();
				
				// The Messenger receives the pinpad's setup data and the Device its identity
				// before any routing, so DeviceChecks.isDeviceChanged compares the values just
				// read.
				this.messenger.setSetupData(this.pinpadSetup.setupData);
				this.device.setSerialNumber(this.pinpadSetup.serialNumber);
				this.device.setSoftwareName(this.pinpadSetup.softwareName);
				this.device.setSoftwareVersion(this.pinpadSetup.softwareVersion);
				this.device.setManufacturer(this.pinpadSetup.manufacturer);
				this.device.setModel(this.pinpadSetup.model);
				
				// In a transaction this setup is reached only after track-2 reading reported
				// PINPAD_NOT_INITIALIZED, and routing starts the transaction over.
				switch (this.phase) {
				case TRANSACTION:
					routeTransaction();
					break;
					
				default:
					// When the caller's parameters request a device check and the identity
					// differs, initialization stops with DEVICE_CHANGED.
					if (DeviceChecks.isCheckRequested(this.initContext.params) &&
						DeviceChecks.isDeviceChanged(this.device)) {
						handleError(Error.DEVICE_CHANGED);
					} else {
						// Order of work after a setup reply: a pending logo, then pending
						// software, then a host update check while no date has arrived, else key
						// loading. For example, the first pass with nothing pending goes to
						// GO_UPDATE_PARAMETERS; if the host answers DATETIME, the next pass
						// carries the date and goes to key loading.
						if (this.initContext.logo != null &&
							this.initContext.logo.isPending()) {
							setState(SessionStatus.UPDATE_LOGO, SessionEvent.OUTPUT_SEND);
						} else if (this.initContext.software != null &&
								this.initContext.software.isPending()) {
							setState(SessionStatus.UPDATE_SOFTWARE, SessionEvent.OUTPUT_SEND);
						} else if (this.initContext.dateStep == null) {
							setState(SessionStatus.GO_UPDATE_PARAMETERS, SessionEvent.WITHOUT_EVENT);
						} else {
							// Clearing the date keeps a later setup pass in this session from
							// taking this branch again.
							this.initContext.dateStep = null;
							this.keyState = new KeyState();
							
							setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
						}
					}
					
					break;
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Runs the host update exchange synchronously on the worker thread and turns its reply into
	 * the next step. PARAMETERS loads the files into Settings and queues parameter and logo
	 * transfers, SOFTWARE queues a software transfer, DATETIME stores a date and resends the setup
	 * request, and any other reply, or nothing pending, starts key loading with a fresh KeyState.
	 */
	private void handleGoUpdateParameters() {
		// The update flag comes from TransactionHelper.isUpToDate applied to the pinpadSetup
		// stored by the setup reply.
		final boolean doUpdate = !TransactionHelper.isUpToDate(pinpadSetup);
		
		Log2.log(LogLevel.Info, "Checking for device updates");
		FileTransfer result = new UpdateProtocol(this.device, Kind.PUP, doUpdate).execute();
		Log2.log(LogLevel.Debug, "Update's host result: " + result.type.toString());
		
		switch (result.type) {
		case PARAMETERS:
			final Settings settings = Settings.getInstance();
			final FileCollection parameters = (FileCollection) result;
			
			settings.loadParameters(parameters);
			
			this.initContext.parameters = new ParametersUpdate(parameters);
			this.initContext.logo = new LogoUpdate(parameters);
			
			// Parameters go first; the logo queued alongside them is sent after the parameter
			// update, when the following setup pass finds it pending.
			if (this.initContext.parameters.isPending()) {
				setState(SessionStatus.UPDATE_PARAMETERS, SessionEvent.OUTPUT_SEND);
			} else if (this.initContext.logo.isPending()) {
				setState(SessionStatus.UPDATE_LOGO, SessionEvent.OUTPUT_SEND);
			} else {
				this.keyState = new KeyState();
				setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
			}
			
			break;
			
		case SOFTWARE:
			this.initContext.software = new SoftwareUpdate((FileCollection) result);
			
			if (this.initContext.software.isPending()) {
				setState(SessionStatus.UPDATE_SOFTWARE, SessionEvent.OUTPUT_SEND);
			} else {
				this.keyState = new KeyState();
				setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
			}
			
			break;
			
		case DATETIME:
			this.initContext.dateStep = ((DateStep) result).getDate();
			setState(SessionStatus.INITIALIZE_PINPAD, SessionEvent.OUTPUT_SEND);
			break;
			
		default:
			this.keyState = new KeyState();
			setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
			break;
		}
	}
	
	/**
	 * Sends the queued parameter set to the pinpad. On UPDATE_OK the device is marked updated
	 * through DeviceChecks and the setup request is sent again, so the next setup reply picks the
	 * following step; any other status fails with DEVICE_UPDATE_FAILED.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void handleUpdateParameters() throws InterruptedException {
		final UpdateParametersRequest  message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			Log2.log(LogLevel.Info, "Updating device parameters");
			
			message = new UpdateParametersRequest();
			message.setParameters(this.initContext.parameters);
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			
			this.initContext.parameters = null;
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.UpdateParametersInput) {
				final ParametersResponse response = (ParametersResponse) takeInput();
				
				if (response.status == ParametersResponse.Status.UPDATE_OK) {
					DeviceChecks.markUpdated(this.device);
					setState(SessionStatus.INITIALIZE_PINPAD, SessionEvent.OUTPUT_SEND);
				} else {
					handleError(Error.DEVICE_UPDATE_FAILED);
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Handles one entry of the pinpad's key map per call, picked by keyState.index in the order of
	 * the map's key set. During initialization a key is requested when
	 * TransactionHelper.isKeyRequired says so; in a transaction only the key named in
	 * keyState.keyName is. A host acceptance moves to REQUEST_LOAD_KEYS with the index unchanged;
	 * a rejection or a key not needed advances the index, and the worker calls this again on its
	 * next pass.
	 */
	@SuppressWarnings({"SpellCheckingInspection", "deprecation"})
	private void requestKeysUpdate() {
		if (this.keyState.index < this.pinpadSetup.keyCount) {
			final String keyName = (String) this.pinpadSetup.keyMap.keySet().toArray()[this.keyState.index];
			final boolean mustCheck = this.phase.equals(SessionPhase.INITIALIZATION) &&
				TransactionHelper.isKeyRequired(keyName, this.pinpadSetup.keyMap.get(keyName));
			// The && keeps keyState.keyName from being read outside the transaction phase.
			final boolean updateRequired = this.phase.equals(SessionPhase.TRANSACTION) &&
				this.keyState.keyName.equals(keyName);
			
			if ((mustCheck || updateRequired)) {
				Log2.log(LogLevel.Info, "Requesting device keys update (B" + keyName.substring(1) + ")");
				
				// The key number sent to the host is the key name without its first character.
				final HostExchange exchange = EmvProcessor.requestKeys(keyName.substring(1), this.device, this.pinpadSetup);
				
				Log2.log(LogLevel.Debug, "Device keys update result: " + exchange.response.state.getDecision().toString());
				
				if (exchange.response.state.getDecision() == Decision.ACCEPTED) {
					this.keyState.keyName = keyName;
					// Host private data is read as hex characters: the six at offsets 10–15 become
					// the key index through hexToString, and the eight at 16–23 are kept
					// unconverted as the key check.
					this.keyState.keyIndex = ByteUtils.hexToString(exchange.response.privateData.getValue().substring(10, 16));
					this.keyState.keyCheck = exchange.response.privateData.getValue().substring(16, 24);
					
					setState(SessionStatus.REQUEST_LOAD_KEYS, SessionEvent.OUTPUT_SEND);
				} else {
					this.keyState.index += 1;
				}
			} else {
				this.keyState.index += 1;
			}
		} else {
			// Once the index reaches keyCount the pinpad is sent to idle, whose second pass ends
			// the session.
			setState(SessionStatus.SET_IDLE_STATUS, SessionEvent.OUTPUT_SEND);
		}
	}
	
	/**
	 * Sends the key name, index and check to the pinpad and reads its key response. A response
	 * with the INITIALIZE_KEYS or RENEW_KEYS code is kept in keyState for goLoadKeys, which
	 * forwards it to the host.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void requestLoadKeys() throws InterruptedException {
		final RequestKeysRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			message = new RequestKeysRequest();
			message.setKeyName(this.keyState.keyName);
			message.setKeyIndex(this.keyState.keyIndex);
			message.setKeyCheck(this.keyState.keyCheck);
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
		
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
		
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.RequestTDESKeysLoadInput) {
				this.keyState.response = (KeysResponse) takeInput();
				
				if (this.keyState.response.status.equals(KeysResponse.Code.INITIALIZE_KEYS.getCode()) ||
					this.keyState.response.status.equals(KeysResponse.Code.RENEW_KEYS.getCode())) {
					this.keyState.attempts = 0;
					setState(SessionStatus.GO_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
				} else {
					// attempts is reset only by one of the two accepted codes; the first and
					// second other answers ask the host for the same key again, and the third
					// moves the index on.
					this.keyState.attempts += 1;
					
					if (this.keyState.attempts < 3) {
						this.keyState.retries = 0;
						setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
					} else {
						this.keyState.index += 1;
						this.keyState.retries = 0;
						
						setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
					}
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Asks the host for the key material that answers the pinpad's key response, then parses the
	 * reply into keyState for LOAD_KEYS. The request data is "2" for a renewal or "1" otherwise,
	 * followed by the pinpad response's string form. A host rejection skips to the next key with
	 * retries reset.
	 */
	private void goLoadKeys() {
		if (this.keyState.response != null) {
			final String keyNumber = this.keyState.keyName.substring(1);
			final String requestData = (this.keyState.renewal ? "2" : "1") + this.keyState.response.toString();
			final HostExchange exchange = EmvProcessor.requestKeyLoad(keyNumber, this.device, this.pinpadSetup, requestData);
			
			if (exchange.response.state.getDecision() == Decision.ACCEPTED) {
				// Offsets count hex characters of the private data: 4–9 give the key type and
				// 10–15 the error code, both through hexToString.
				final String keyType = ByteUtils.hexToString(exchange.response.privateData.getValue().substring(4, 10));
				int offset = 16;
				
				this.keyState.errorCode = ByteUtils.hexToString(exchange.response.privateData.getValue().substring(10, 16));
				
				// Key type "014" carries two extra check values before the key data
				if (keyType.equals("014")) {
					this.keyState.kcvA = exchange.response.privateData.getValue().substring(16, 48);
					this.keyState.kcvB = exchange.response.privateData.getValue().substring(48, 54);
					offset = 54;
				}
				
				// Worked offsets: for other key types keyData is 16–47, keyExtra 48–53, characters
				// 54–57 are skipped, keyVerification is 58–65 and keyKind comes from 66–69; for
				// type "014" the same fields are 54–85, 86–91, skip 92–95, 96–103 and 104–107.
				// Each substring's first argument is evaluated before its offset += updates the
				// window.
				this.keyState.keyData = exchange.response.privateData.getValue().substring(offset, offset += 32);
				this.keyState.keyExtra = exchange.response.privateData.getValue().substring(offset, offset += 6);
				offset += 4;
				this.keyState.keyVerification = exchange.response.privateData.getValue().substring(offset, offset += 8);
				this.keyState.keyKind = ByteUtils.hexToString(exchange.response.privateData.getValue().substring(offset, offset + 4));
				
				// An error code of "261" asks the host again for the same key with renewal
				// cleared; retries allows three such repeats, so starting from 0 the fourth "261"
				// counted since the last reset fails with DEVICE_UPDATE_FAILED.
				if (this.keyState.errorCode.equals("261")) {
					if (this.keyState.retries < 3) {
						this.keyState.retries += 1;
						this.keyState.renewal = false;
						
						setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
					} else {
						handleError(Error.DEVICE_UPDATE_FAILED);
					}
				} else {
					setState(SessionStatus.LOAD_KEYS, SessionEvent.OUTPUT_SEND);
				}
			} else {
				this.keyState.index += 1;
				this.keyState.retries = 0;
				
				setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
			}
		} else {
			// Without the pinpad's key response there is nothing to send to the host, so key
			// loading fails.
			handleError(Error.DEVICE_UPDATE_FAILED);
		}
	}
	
	/**
	 * Sends the host's key material to the pinpad and acts on the load result. Failed loads share
	 * the retries counter with goLoadKeys.
	 */
	private void loadKeys() throws InterruptedException {
		final LoadKeyRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			Log2.log(LogLevel.Info, "Loading device key");
			
			message = new LoadKeyRequest();
			message.setKeyName(this.keyState.keyName);
			message.setErrorCode(this.keyState.errorCode);
			message.setKeyVerification(this.keyState.keyVerification);
			message.setKcvA(this.keyState.kcvA);
			message.setKcvB(this.keyState.kcvB);
			message.setKeyData(this.keyState.keyData);
			message.setKeyExtra(this.keyState.keyExtra);
			message.setKeyKind(this.keyState.keyKind);
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.LoadTDESKeysInput) {
				final LoadKeysResponse response = (LoadKeysResponse) takeInput();
				
				// Success needs the pinpad's PROCESS_OK and a host error code other than "561";
				// anything else counts as a failed load.
				if (response.status.equals(LoadKeysResponse.Code.PROCESS_OK.getCode()) && !this.keyState.errorCode.equals("561")) {
					// During initialization the next key follows; in a transaction only the
					// renewed key was loaded, so the pinpad goes back to idle and the session then
					// ends.
					switch (this.phase) {
					case INITIALIZATION:
						this.keyState.index += 1;
						this.keyState.retries = 0;
						setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
						break;
						
					case TRANSACTION:
						setState(SessionStatus.SET_IDLE_STATUS, SessionEvent.OUTPUT_SEND);
						break;
					}
				} else {
					// A failed load clears renewal, so the next host request starts with "1".
					// Starting from retries 0, the first and second failures retry the same key
					// and the third skips it and resets retries.
					if (this.keyState.renewal) {
						this.keyState.renewal = false;
					}
					
					this.keyState.retries += 1;
					
					if (this.keyState.retries < 3) {
						setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
					} else {
						this.keyState.index += 1;
						this.keyState.retries = 0;
						setState(SessionStatus.GO_REQUEST_LOAD_KEYS, SessionEvent.WITHOUT_EVENT);
					}
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Sends the pending logo one part per request, the screen part before the printer part when
	 * both are pending, and repeats while the LogoUpdate stays pending after each OK
	 * acknowledgement. For a device that fails LogoUpdateMessage.isCompatible the logo is dropped
	 * and setup resumes. Entering with nothing pending fails with DEVICE_UPDATE_FAILED.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void updateLogo() throws InterruptedException {
		final LogoUpdateMessage message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			if (this.initContext.logo.isPending()) {
				if (LogoUpdateMessage.isCompatible(this.device)) {
					Log2.log(LogLevel.Info, "Updating device logo");
					
					message = new LogoUpdateMessage();
					
					if (this.initContext.logo.isScreen()) {
						message.setOutput(LogoUpdateMessage.Output.SCREEN);
						message.setText(this.initContext.logo.getText());
						message.setLogo(this.initContext.logo.getLogo());
						
						// Advancing before the send means isPending, checked when the
						// acknowledgement arrives, already reflects the parts still to go.
						this.initContext.logo.advance();
					} else if (this.initContext.logo.isPrinter()) {
						message.setOutput(LogoUpdateMessage.Output.PRINTER);
						message.setText(this.initContext.logo.getPrinterText());
						message.setLogo(this.initContext.logo.getPrinterLogo());
						
						this.initContext.logo.advancePrinter();
					}
					
					setEvent(SessionEvent.WAIT_OUTPUT_SENT);
					
					this.messenger.send(message);
				} else {
					Log2.log(LogLevel.Debug, "This device is not compatible with logo update");
					this.initContext.logo = null;
					setState(SessionStatus.INITIALIZE_PINPAD, SessionEvent.OUTPUT_SEND);
				}
			} else {
				handleError(Error.DEVICE_UPDATE_FAILED);
			}
			
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.UpdateLogoInput) {
				final AckResponse response = (AckResponse) takeInput();
				
				if (response.result == AckResponse.Result.OK) {
					if (this.initContext.logo.isPending()) {
						setState(SessionStatus.UPDATE_LOGO, SessionEvent.OUTPUT_SEND);
					} else {
						// Clearing logo stops handleInitializePinpad from choosing UPDATE_LOGO
						// again on the next setup reply.
						this.initContext.logo = null;
						setState(SessionStatus.INITIALIZE_PINPAD, SessionEvent.OUTPUT_SEND);
					}
				} else {
					handleError(Error.DEVICE_UPDATE_FAILED);
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Announces one software file by its index and the file count once the SoftwareUpdate is
	 * pending and ready. An ACCEPTED or ACCEPTED_RETRY reply hands its data to the SoftwareUpdate
	 * and block transfer starts; other replies fail with DEVICE_UPDATE_FAILED.
	 */
	private void updateSoftware() throws InterruptedException {
		final SoftwareRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			if (this.initContext.software.isPending() && this.initContext.software.isReady()) {
				Log2.log(LogLevel.Info, "Sending device software (" +
					this.initContext.software.getIndex() +
					"/" +
					this.initContext.software.getCount() +
					")");
				
				message = new SoftwareRequest();
				message.setCount(this.initContext.software.getCount());
				message.setIndex(this.initContext.software.getIndex());
				
				setEvent(SessionEvent.WAIT_OUTPUT_SENT);
				
				this.messenger.send(message);
			} else {
				handleError(Error.DEVICE_UPDATE_FAILED);
			}
			
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.UpdateSoftwareInput) {
				final SoftwareResponse response = (SoftwareResponse) takeInput();
				
				if (response.status == SoftwareResponse.Status.ACCEPTED ||
					response.status == SoftwareResponse.Status.ACCEPTED_RETRY) {
					this.initContext.software.setData(response.data);
					setState(SessionStatus.UPDATE_SOFTWARE_DATA, SessionEvent.OUTPUT_SEND);
				} else {
					handleError(Error.DEVICE_UPDATE_FAILED);
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Sends the current software file in blocks, one per request. BLOCK_RECEIVED advances the
	 * block and resets the event to OUTPUT_SEND, so the same status sends the next block on the
	 * following pass; FILE_RECEIVED moves to finalizing.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void updateSoftwareData() throws InterruptedException {
		final SoftwareDataRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			message = new SoftwareDataRequest();
			message.setBlockNumber(this.initContext.software.getBlockNumber());
			message.setBlockCount(this.initContext.software.getBlockCount());
			message.setData(this.initContext.software.getData());
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.UpdateSoftwareDataInput) {
				final SoftwareDataResponse response = (SoftwareDataResponse) takeInput();
				
				if (response.status == SoftwareDataResponse.Status.FILE_RECEIVED) {
					setState(SessionStatus.UPDATE_SOFTWARE_FINALIZE, SessionEvent.OUTPUT_SEND);
				} else if (response.status == SoftwareDataResponse.Status.BLOCK_RECEIVED) {
					this.initContext.software.advanceBlock();
					
					setEvent(SessionEvent.OUTPUT_SEND);
				} else {
					handleError(Error.DEVICE_UPDATE_FAILED);
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Closes the transfer with SOFTWARE_UPDATE_FILE_END when isFileEnd holds, else
	 * SOFTWARE_UPDATE_END. A reply code of "1" calls finish unless isFileEnd holds and then ends
	 * the session through handleError with DEVICE_UPDATE_REBOOT; any other code fails the update.
	 */
	private void updateSoftwareFinalize() throws InterruptedException {
		final SoftwareFinalizeRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			message = new SoftwareFinalizeRequest();
			
			if (this.initContext.software.isFileEnd()) {
				message.setCode(SoftwareFinalizeRequest.Code.SOFTWARE_UPDATE_FILE_END);
			} else {
				message.setCode(SoftwareFinalizeRequest.Code.SOFTWARE_UPDATE_END);
			}
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.UpdateSoftwareFinalizeInput) {
				final SoftwareFinalizeResponse response = (SoftwareFinalizeResponse) takeInput();
				
				if (response.getCode().equals("1")) {
					if (!this.initContext.software.isFileEnd()) {
						this.initContext.software.finish();
					}
					
					handleError(Error.DEVICE_UPDATE_REBOOT);
				} else {
					handleError(Error.DEVICE_UPDATE_FAILED);
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Puts the pinpad in idle and records whether it reports itself operative. The first idle
	 * reply of a session starts the work: setup in initialization, routeTransaction in a
	 * transaction. A later idle reply ends the session; in initialization it also runs the ECO
	 * step when TerminalTypes.isEco holds and, if no error was reported, dispatches the outcome.
	 */
	private void setIdleStatus() throws InterruptedException {
		final IdleStatusRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			message = new IdleStatusRequest();
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.IdleStatusInput) {
				final IdleStatusResponse response = (IdleStatusResponse) takeInput();
				// The operative flag is updated on each idle reply and read by the final
				// initialization report.
				this.device.setOperative(response.operative);
				
				switch (this.phase) {
				case INITIALIZATION:
					if (!this.firstPassDone) {
						this.firstPassDone = true;
						setState(SessionStatus.INITIALIZE_PINPAD, SessionEvent.OUTPUT_SEND);
					} else {
						// The ECO step is a synchronous EmvProcessor call on the worker thread.
						if (TerminalTypes.isEco()) {
							Log2.log(LogLevel.Info, "Performing ECO");
							EmvProcessor.performEco(this.device);
							Log2.log(LogLevel.Info, "ECO performed");
						}						
						
						// STOP_COMMUNICATION is set before the callbacks run, so the link is
						// closed on the next pass.
						setState(SessionStatus.STOP_COMMUNICATION, SessionEvent.WITHOUT_EVENT);
						
						// errorReported keeps a session that already reported an error from also
						// reporting an outcome here.
						if (!this.errorReported) {
							// When the Settings and setup checks pass, the operative flag chooses
							// between completion and DEVICE_NOT_OPERATING; otherwise
							// DEVICE_UPDATE_NEEDED is reported.
							if (!Settings.getInstance().isConfigured() && TransactionHelper.isUpToDate(this.pinpadSetup)) {
								if (!this.device.isOperative()) {
									EventDispatcher.getInstance().onInitializationError(Error.DEVICE_NOT_OPERATING);
								} else {
									EventDispatcher.getInstance().onInitializationComplete();
								}
							} else {
								EventDispatcher.getInstance().onInitializationError(Error.DEVICE_UPDATE_NEEDED);
							}
						}
					}
					
					break;
					
				case TRANSACTION:
					// The second idle reply, reached from finalizeTransaction, handleError or a
					// transaction-phase key load, ends the session.
					if (!this.firstPassDone) {
						this.firstPassDone = true;
						routeTransaction();
					} else {
						setState(SessionStatus.STOP_COMMUNICATION, SessionEvent.WITHOUT_EVENT);
					}
					
					break;
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Asks the pinpad for a card read with the AMOUNT and PUP_BOX parameters parsed as int; a
	 * value that fails to parse throws NumberFormatException, which the worker loop reports as
	 * UNMANAGED_ERROR. WAITING_READ starts the user-interaction timer and hands over to
	 * waitCardRead, while data and pinpad-state problems map to specific errors.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void requestCardRead() throws InterruptedException {
		final CardReadRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			Log2.log(LogLevel.Info, "Requesting card read");
			
			message = new CardReadRequest();
			message.setAmount(Integer.parseInt(this.transactionContext.params.get(
				TransactionField.AMOUNT.getName()
			)));
			message.setPupBox(Integer.parseInt(this.transactionContext.params.get(
				TransactionField.PUP_BOX.getName()
			)));
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.RequestCardReadInput) {
				final CardReadResponse response = (CardReadResponse) takeInput();
				
				switch (response.status) {
				case WAITING_READ:
					// The prompt depends on the stored PUP_BOX setting, not on this session's
					// PUP_BOX parameter.
					if (!Settings.getInstance().getSetting(Settings.SettingKey.PUP_BOX).equals("0")) {
						EventDispatcher.getInstance().onTransactionDisplayMessage(
							EcoA10Client.getContext().getString(R.string.ECOA10_Messages_001));
					}
					
					// If the timer expires before a read arrives, waitCardRead reports
					// DEVICE_OPERATION_CANCELLED; a frame arriving in waitCardRead cancels it.
					this.interactionTimer.start(
						UserInteraction.USER_INTERACTION.name(),
						200
					);
					
					// WAIT_RECEIVE_INPUT makes waitCardRead start by waiting for the card frame
					// rather than by acknowledging one.
					setState(SessionStatus.WAIT_CARD_READ, SessionEvent.WAIT_RECEIVE_INPUT);
					break;
					
				case WRONG_MESSAGE:
				case WRONG_AMOUNT:
					handleError(Error.DEVICE_INCORRECT_DATA);
					break;
					
				case PINPAD_NOT_INITIALIZED:
					handleError(Error.DEVICE_NOT_INITIALIZED);
					break;
					
				case PINPAD_NOT_OPERATING:
					handleError(Error.DEVICE_NOT_OPERATING);
					break;
					
				default:
					break;
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Same exchange as requestCardRead, but the track-2 request carries only the amount and a
	 * mode, REFUND for refunds and READING otherwise. Its WAITING_READ shows the prompt
	 * unconditionally, and PINPAD_NOT_INITIALIZED resends the setup request, whose reply in a
	 * transaction routes the transaction again.
	 */
	private void requestTrack2Read() throws InterruptedException {
		final Track2ReadRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			Log2.log(LogLevel.Info, "Requesting card read");
			
			message = new Track2ReadRequest();
			message.setAmount(Integer.parseInt(this.transactionContext.params.get(
				TransactionField.AMOUNT.getName()
			)));
			
			if (this.transactionContext.transactionType == TransactionType.REFUND) {
				message.setMode(Track2ReadRequest.Mode.REFUND);
			} else {
				message.setMode(Track2ReadRequest.Mode.READING);
			}
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.RequestTrack2ReadInput) {
				final Track2ReadResponse response = (Track2ReadResponse) takeInput();
				
				switch (response.status) {
				case WAITING_READ:
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_001));
					
					this.interactionTimer.start(
						UserInteraction.USER_INTERACTION.name(),
						200
					);
					
					setState(SessionStatus.WAIT_CARD_READ, SessionEvent.WAIT_RECEIVE_INPUT);
					break;
					
				case WRONG_MESSAGE:
					handleError(Error.DEVICE_INCORRECT_DATA);
					break;
					
				case PINPAD_NOT_INITIALIZED:
					setState(SessionStatus.INITIALIZE_PINPAD, SessionEvent.OUTPUT_SEND);
					break;
					
				case PINPAD_NOT_OPERATING:
					handleError(Error.DEVICE_NOT_OPERATING);
					break;
					
				default:
					break;
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
			
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Handles the card read in both directions. INPUT_RECEIVED classifies the pinpad's read frame,
	 * records the reading type and the read, and either acknowledges it or, for an accepted EMV
	 * read, goes online first. OUTPUT_SEND sends the acknowledgement matching the stored read, and
	 * OUTPUT_SENT then picks PIN entry, going online, the EMV result, signature or finalizing.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void waitCardRead() throws InterruptedException {
		CardReadMagstripeRequest messageMagstripe;
		CardReadManualRequest messageManual;
		CardReadTrack2Request messageTrack2;
		CardReadEmvRequest messageEMV;
		CardReadEmvOfflineRequest msg;
		
		switch (this.event) {
		case OUTPUT_SEND:
			switch (this.transactionContext.cardRead.get().type) {
			case CardReadMagstripeInput:
				messageMagstripe = new CardReadMagstripeRequest();
				messageMagstripe.setResult(CardReadMagstripeRequest.Result.ACCEPTED_SHOW_WAIT_MESSAGE);
				
				setEvent(SessionEvent.WAIT_OUTPUT_SENT);
				
				this.messenger.send(messageMagstripe);
				break;
				
			case CardReadManualInput:
				messageManual = new CardReadManualRequest();
				
				// Manual reads from a device whose manufacturer code is "92" get plain ACCEPTED;
				// others get ACCEPTED_SHOW_WAIT_MESSAGE.
				if (this.device.getManufacturer().equals("92")) {
					messageManual.setResult(CardReadManualRequest.Result.ACCEPTED);
				} else {
					messageManual.setResult(CardReadManualRequest.Result.ACCEPTED_SHOW_WAIT_MESSAGE);
				}
				
				setEvent(SessionEvent.WAIT_OUTPUT_SENT);
				
				this.messenger.send(messageManual);
				break;
				
			case CardReadTrack2Input:
				messageTrack2 = new CardReadTrack2Request();
				messageTrack2.setResult(CardReadTrack2Request.Result.ACCEPTED_SHOW_WAIT_MESSAGE);
				
				setEvent(SessionEvent.WAIT_OUTPUT_SENT);
				
				this.messenger.send(messageTrack2);
				break;
				
			case CardReadEMVInput:
				// The constructor receives the negation of the read's contactless flag, which is true for a
				// contactless chip read.
				messageEMV = new CardReadEmvRequest(
					!((CardReadEmvResponse) this.transactionContext.cardRead.get()).contactless
				);
				
				// The acknowledgement carries the host decision: an accepted contact read asks for
				// a digital signature when pinpadSetup.requiresSignature() and
				// TerminalTypes.isSignatureRequired both hold, other accepted reads get
				// NO_ACTIONS, and a host denial gives ERROR.
				if (this.transactionContext.hostResult.response.state.getDecision() == Decision.ACCEPTED) {
					if (!((CardReadEmvResponse) this.transactionContext.cardRead.get()).contactless &&
						this.pinpadSetup.requiresSignature() &&
						TerminalTypes.isSignatureRequired(
							this.transactionContext.transactionType,
							this.transactionContext.readingType,
							this.transactionContext.hostResult.request.operation.getAmount(),
							this.transactionContext.pinEntered
						)) {
						messageEMV.setResult(
							CardReadEmvRequest.Result.READ_RECEIVED_REQUEST_DIGITAL_SIGNATURE
						);
					} else {
						messageEMV.setResult(CardReadEmvRequest.Result.READ_RECEIVED_NO_ACTIONS);
					}
				} else {
					messageEMV.setResult(CardReadEmvRequest.Result.ERROR);
				}
				
				// Issuer data goes to the card only when the host reply has EMV data: tags 71 and
				// 72 carry issuer scripts, 91 issuer authentication data, 89 the authorization
				// code when present, and 8A the response code, replaced by "3030" for an accepted
				// reply or "3035" otherwise when the host gave none.
				if (this.transactionContext.hostResult.response.emvData != null) {
					messageEMV.addTag(
						"71",
						this.transactionContext.hostResult.response.emvData.getIssuerScript71()
					);
					
					messageEMV.addTag(
						"72",
						this.transactionContext.hostResult.response.emvData.getIssuerScript72()
					);
					
					messageEMV.addTag(
						"91",
						this.transactionContext.hostResult.response.emvData.getIssuerAuthenticationData()
					);
					
					if (this.transactionContext.hostResult.response.emvData.getResponseCode().length() > 0) {
						messageEMV.addTag(
							"8A",
							this.transactionContext.hostResult.response.emvData.getResponseCode()
						);
					} else {
						if (this.transactionContext.hostResult.response.state.getDecision() == Decision.ACCEPTED) {
							messageEMV.addTag(
								"8A",
								"3030"
							);
						} else {
							messageEMV.addTag(
								"8A",
								"3035"
							);
						}
					}
					
					if (this.transactionContext.hostResult.response.authorization != null) {
						messageEMV.addTag(
							"89",
							this.transactionContext.hostResult.response.authorization.getCode()
						);
					}
				}
				
				setEvent(SessionEvent.WAIT_OUTPUT_SENT);
				
				this.messenger.send(messageEMV);
				break;
				
			case CardReadEMVOfflineInput:
				msg = new CardReadEmvOfflineRequest();
				msg.setResult(CardReadEmvOfflineRequest.Result.READ_RECEIVED_NO_ACTIONS);
				
				setEvent(SessionEvent.WAIT_OUTPUT_SENT);
				
				this.messenger.send(msg);
				break;
				
			default:
				handleError(Error.DEVICE_PROTOCOL_ERROR);
				break;
			}
			
			break;
			
		case ERROR_SENDING:
			// After an EMV read the host has already answered, so a send failure goes through
			// reverseWithError, which reverses an accepted authorization; other reads just fail.
			if (this.transactionContext.cardRead.get().type == FrameType.CardReadEMVInput) {
				reverseWithError(Error.DEVICE_PROTOCOL_ERROR);
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			switch (this.transactionContext.cardRead.get().type) {
			case CardReadMagstripeInput:
				// Magstripe reads go to online PIN entry only when PUP_MAGSTRIPE_PIN_ONLINE is
				// "1", the mode is MAGSTRIPE and no PIN came with the read; other magstripe reads
				// go online directly.
				if (Settings.getInstance().getSetting(Settings.SettingKey.PUP_MAGSTRIPE_PIN_ONLINE, "0").equals("1") &&
					((CardReadMagstripeResponse) this.transactionContext.cardRead.get()).mode == CardReadMagstripeResponse.Mode.MAGSTRIPE &&
					((CardReadMagstripeResponse) this.transactionContext.cardRead.get()).pin.length() == 0) {
					setState(SessionStatus.REQUEST_PIN_ONLINE, SessionEvent.OUTPUT_SEND);
				} else {
					setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
				}
				break;
				
			case CardReadManualInput:
			case CardReadTrack2Input:
				setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
				break;
				
			case CardReadEMVInput:
				// A contactless chip read goes on to signature or finalizing here; a contact chip
				// read waits in EMV_RESULT for the pinpad's result frame.
				if (((CardReadEmvResponse) this.transactionContext.cardRead.get()).contactless) {
					if (this.transactionContext.hostResult.response.state.getDecision() == Decision.ACCEPTED &&
						TerminalTypes.isSignatureRequired(
							this.transactionContext.transactionType,
							this.transactionContext.readingType,
							this.transactionContext.hostResult.request.operation.getAmount(),
							this.transactionContext.pinEntered
						)) {
						setState(SessionStatus.REQUEST_SIGNATURE, SessionEvent.ACTION_REQUEST);
					} else {
						setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
					}
				} else {
					setState(SessionStatus.EMV_RESULT, SessionEvent.WAIT_RECEIVE_INPUT);
				}
				
				break;
				
			case CardReadEMVOfflineInput:
				setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
				break;
				
			default:
				if (this.transactionContext.cardRead.get().type == FrameType.CardReadEMVInput) {
					reverseWithError(Error.DEVICE_PROTOCOL_ERROR);
				} else {
					handleError(Error.DEVICE_PROTOCOL_ERROR);
				}
				
				break;
			}
			
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			// Any frame arriving here, whatever its type, cancels the user-interaction timer.
			this.interactionTimer.cancel(UserInteraction.USER_INTERACTION.name());
			
			// The frame is read in place without takeInput and passed to cardRead.set in the
			// branches that accept it.
			switch (this.pendingInput.type) {
			case CardReadMagstripeInput:
				switch (((CardReadMagstripeResponse) this.pendingInput).mode) {
				case MAGSTRIPE:
					Log2.log(LogLevel.Info, "Magstripe card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_002));
					this.transactionContext.readingType = TransactionReadingType.MAGSTRIPE;
					break;
					
				case CONTACTLESS_MAGSTRIPE:
					Log2.log(LogLevel.Info, "Contactless card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_008));
					this.transactionContext.readingType = TransactionReadingType.CONTACTLESS_MAGSTRIPE;
					break;
				
				case NFC_MAGSTRIPE:
					Log2.log(LogLevel.Info, "NFC card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_009));
					this.transactionContext.readingType = TransactionReadingType.CONTACTLESS_NFC;
					break;
				
				default:
					break;
				}
				
				// pinEntered records whether a PIN came with the read, and isSignatureRequired takes it
				// into account.
				this.transactionContext.pinEntered = ((CardReadMagstripeResponse) this.pendingInput).pin.length() > 0;
				// Storing the read and switching to OUTPUT_SEND makes the next pass acknowledge it
				// through the matching case above.
				this.transactionContext.cardRead.set(this.pendingInput);
				setEvent(SessionEvent.OUTPUT_SEND);
				break;
				
			case CardReadManualInput:
				Log2.log(LogLevel.Info, "Manual card read");
				
				EventDispatcher.getInstance().onTransactionDisplayMessage(
					EcoA10Client.getContext().getString(R.string.ECOA10_Messages_007));
				
				this.transactionContext.readingType = TransactionReadingType.MANUAL;
				this.transactionContext.cardRead.set(this.pendingInput);
				setEvent(SessionEvent.OUTPUT_SEND);
				break;
				
			case CardReadTrack2Input:
				switch (((CardReadTrack2Response) this.pendingInput).mode) {
				case MAGSTRIPE:
					Log2.log(LogLevel.Info, "Magstripe card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_002));
					this.transactionContext.readingType = TransactionReadingType.MAGSTRIPE;
					break;
					
				case CONTACTLESS_MAGSTRIPE:
					Log2.log(LogLevel.Info, "Contactless card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_008));
					this.transactionContext.readingType = TransactionReadingType.CONTACTLESS_MAGSTRIPE;
					break;
				
				case CONTACTLESS_CHIP:
					Log2.log(LogLevel.Info, "Contactless card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_008));
					this.transactionContext.readingType = TransactionReadingType.CONTACTLESS_CHIP;
					break;
				
				case CHIP:
					Log2.log(LogLevel.Info, "Chip card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_010));
					this.transactionContext.readingType = TransactionReadingType.CHIP;
					break;
					
				case NFC_MAGSTRIPE:
					Log2.log(LogLevel.Info, "NFC card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_009));
					this.transactionContext.readingType = TransactionReadingType.CONTACTLESS_NFC;
					break;
				}
				
				this.transactionContext.cardRead.set(this.pendingInput);
				setEvent(SessionEvent.OUTPUT_SEND);
				break;
				
			case CardReadEMVInput:
				// An accepted EMV read is not acknowledged yet: goOnline runs the authorization
				// and returns here with OUTPUT_SEND when cardRead.isChipRead() holds, so the
				// acknowledgement can carry the host's answer. A CANCELLED result gives CANCELLED
				// and any other result INVALID_CARD.
				if (((CardReadEmvResponse) this.pendingInput).result.equals(CardReadEmvResponse.Result.ACCEPTED.getCode())) {
					Log2.log(LogLevel.Info, "Chip card read");
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_004));
					
					if (((CardReadEmvResponse) this.pendingInput).contactless) {
						this.transactionContext.readingType = TransactionReadingType.CONTACTLESS_CHIP;
					} else {
						this.transactionContext.readingType = TransactionReadingType.CHIP;
					}
					
					this.transactionContext.cardRead.set(this.pendingInput);
                    setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
				} else if (((CardReadEmvResponse) this.pendingInput).result.equals(CardReadEmvResponse.Result.CANCELLED.getCode())) {
					handleError(Error.CANCELLED);
				} else {
					handleError(Error.INVALID_CARD);
				}
				
				break;
				
			case CardReadEMVOfflineInput:
				Log2.log(LogLevel.Info, "Offline chip card read");
				EventDispatcher.getInstance().onTransactionDisplayMessage(
					EcoA10Client.getContext().getString(R.string.ECOA10_Messages_006));
				
				// An offline chip read skips the host: a local HostExchange is marked DENIED with
				// code "AAC" and its resource message, and the transaction is finalized with that
				// outcome.
				this.transactionContext.hostResult = new HostExchange();
				this.transactionContext.hostResult.response.state.setDecision(Decision.DENIED);
				this.transactionContext.hostResult.response.error.setCode("AAC");
				this.transactionContext.hostResult.response.error.setMessage(EcoA10Client.getContext().getString(R.string.ECOA10_Error_AAC));
				
				if (((CardReadEmvOfflineResponse) this.pendingInput).contactless) {
					this.transactionContext.readingType = TransactionReadingType.CONTACTLESS_CHIP;
				} else {
					this.transactionContext.readingType = TransactionReadingType.CHIP;
				}
				
				this.transactionContext.cardRead.set(this.pendingInput);
				setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
				break;
				
			case CardPositionCommunicationInput:
				Log2.log(
					LogLevel.Debug,
					"Card position communication: " +
					((CardPositionResponse) this.pendingInput).position.name()
				);
				
				// Card-position frames are only logged; waiting for the read resumes.
				setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
				break;
				
			default:
				handleError(Error.DEVICE_PROTOCOL_ERROR);
				break;
			}
			
			break;
			
		// Only the user-interaction timeout is listed here; messaging timeouts fall to the default
		// case below.
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			// cardRead is checked for null because it holds nothing while the first read is
			// awaited.
			if (this.transactionContext.cardRead.get() != null &&
				this.transactionContext.cardRead.get().type == FrameType.CardReadEMVInput) {
				reverseWithError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			} else {
				handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			}
			
			break;
			
		default:
			if (this.transactionContext.cardRead.get() != null &&
				this.transactionContext.cardRead.get().type == FrameType.CardReadEMVInput) {
				reverseWithError(Error.DEVICE_PROTOCOL_ERROR);
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
		}
	}
	
	/**
	 * Asks the pinpad for an online PIN for a magstripe read, then shows the PIN prompt and starts
	 * the user-interaction timer once the request is out. PIN_ENTRY_OK merges the reply into the
	 * stored magstripe read and sets pinEntered from the PIN's length, PIN_BYPASS goes online
	 * without a PIN, and NO_PIN_ENTRY_CANCELLED ends with CANCELLED.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void requestPinOnline() throws InterruptedException {
		PinOnlineRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			Log2.log(LogLevel.Info, "Requesting PIN entry");
			
			message = new PinOnlineRequest();
			message.setPupBox(Integer.parseInt(this.transactionContext.params.get(
				TransactionField.PUP_BOX.getName()
			)));
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			EventDispatcher.getInstance().onTransactionDisplayMessage(
				EcoA10Client.getContext().getString(R.string.ECOA10_Messages_011));
			
			this.interactionTimer.start(
				UserInteraction.USER_INTERACTION.name(),
				200
			);
			
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
		
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.RequestPINOnlineInput) {
				final PinOnlineResponse response = (PinOnlineResponse) takeInput();
				
				switch (response.status) {
				case PIN_ENTRY_OK:
					((CardReadMagstripeResponse) this.transactionContext.cardRead.get()).set(response);
					this.transactionContext.pinEntered = response.pin.length() > 0;
					setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
					break;

				case PIN_BYPASS:
					this.transactionContext.pinEntered = false;
					setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
					break;
				case NO_PIN_ENTRY_CANCELLED:
					handleError(Error.CANCELLED);
					break;
					
				default:
					break;
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Either settles the PUP_BOX value or runs the authorization, both synchronously on the worker
	 * thread. When TransactionHelper.isBoxRequest holds, box mode 0 uses box "0", mode 1 takes the
	 * box from the key map, and other modes ask the host, rejecting a denied reply or a box of "0"
	 * with INVALID_BOX; each settled box leads to a card read.
	 */
	@SuppressWarnings({"SpellCheckingInspection", "deprecation"})
	private void goOnline() throws InterruptedException {
		if (TransactionHelper.isBoxRequest(this.transactionContext)) {
			switch (TransactionHelper.getBoxMode(this.pinpadSetup.keyMap)) {
			case 0:
				this.transactionContext.params.put(
					TransactionField.PUP_BOX.getName(),
					"0"
				);
				
				setState(SessionStatus.REQUEST_CARD_READ, SessionEvent.OUTPUT_SEND);
				break;
			
			case 1:
				final String boxNumber = TransactionHelper.getBoxValue(this.pinpadSetup.keyMap);
				this.transactionContext.params.put(TransactionField.PUP_BOX.getName(), boxNumber);
				
				setState(SessionStatus.REQUEST_CARD_READ, SessionEvent.OUTPUT_SEND);
				break;
				
			default:
				final HostExchange exchange = EmvProcessor.performBoxRequest(
					this.transactionContext,
					this.device
				);
				
				if (exchange.response.state.getDecision() == Decision.ACCEPTED) {
					final String boxValue = TransactionHelper.parseBoxValue(exchange.response.privateData.getValue());
					
					if (!boxValue.equals("0")) {
						this.transactionContext.params.put(TransactionField.PUP_BOX.getName(), boxValue);
						setState(SessionStatus.REQUEST_CARD_READ, SessionEvent.OUTPUT_SEND);
					} else {
						handleError(Error.INVALID_BOX);
					}
				} else {
					handleError(Error.INVALID_BOX);
				}
			}
		} else {
			Log2.log(LogLevel.Info, "Performing transaction");
			
			this.transactionContext.hostResult = EmvProcessor.performTransaction(
				this.transactionContext,
				this.device,
				this.pinpadSetup
			);
			
			Log2.log(LogLevel.Info, "Transaction performed");
			
			// Checked in this order: a DCC offer, then a chip read, which returns to
			// WAIT_CARD_READ for its acknowledgement, then a signature for accepted transactions,
			// then pinpad confirmation, else finalizing. For example, with no DCC offer and no
			// chip read, an accepted reply that TerminalTypes.isSignatureRequired flags goes to
			// REQUEST_SIGNATURE before any confirmation.
			if (this.transactionContext.hostResult.isDcc()) {
				setState(SessionStatus.REQUEST_DCC_SELECTION, SessionEvent.OUTPUT_SEND);
			} else if (this.transactionContext.cardRead.isChipRead()) {
				setState(SessionStatus.WAIT_CARD_READ, SessionEvent.OUTPUT_SEND);
			} else if (this.transactionContext.hostResult.response.state.getDecision() == Decision.ACCEPTED &&
					TerminalTypes.isSignatureRequired(
						this.transactionContext.transactionType,
						this.transactionContext.readingType,
						this.transactionContext.hostResult.request.operation.getAmount(),
						this.transactionContext.pinEntered
					)) {
				setState(SessionStatus.REQUEST_SIGNATURE, SessionEvent.ACTION_REQUEST);
			} else if (this.transactionContext.cardRead.isConfirmable()) {
				setState(SessionStatus.CONFIRM_TRANSACTION_RESULT, SessionEvent.OUTPUT_SEND);
			} else {
				setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
			}
		}
	}
	
	/**
	 * Tells the pinpad whether the host accepted (ACCEPTED) or not (DENIED) and finalizes once a
	 * frame of the confirmation type arrives; the frame is not examined beyond its type.
	 */
	private void confirmTransactionResult() throws InterruptedException {
		final ConfirmResultRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			message = new ConfirmResultRequest();
			
			if (this.transactionContext.hostResult.response.state.getDecision() == Decision.ACCEPTED) {
				message.setResult(ConfirmResultRequest.Result.ACCEPTED);
			} else {
				message.setResult(ConfirmResultRequest.Result.DENIED);
			}
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.ConfirmTransactionResultInput) {
				setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Entered with WAIT_RECEIVE_INPUT after a contact chip acknowledgement: it first stores the
	 * pinpad's EMV result frame, then answers it with MESSAGE_RECEIVED_WITHOUT_SIGNATURE, then
	 * decides. All failures here go through reverseWithError, since the host has already answered.
	 */
	private void handleEmvResult() throws InterruptedException {
		final EmvResultRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			message = new EmvResultRequest();
			message.setResult(EmvResultRequest.Result.MESSAGE_RECEIVED_WITHOUT_SIGNATURE);
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			reverseWithError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
			// Host and card accepted: success message, then signature or finalizing. Host accepted
			// but card declined: the card result is applied to the host result and the
			// authorization is reversed. Host denied: finalize with the denial.
			if (this.transactionContext.hostResult.response.state.getDecision() == Decision.ACCEPTED) {
				if (this.transactionContext.cardRead.result().status == EmvResultResponse.FrameStatus.ACCEPTED) {
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_005));
					
					if (this.pinpadSetup.requiresSignature() &&
						TerminalTypes.isSignatureRequired(
							this.transactionContext.transactionType,
							this.transactionContext.readingType,
							this.transactionContext.hostResult.request.operation.getAmount(),
							this.transactionContext.pinEntered
						)) {
						setState(SessionStatus.REQUEST_SIGNATURE, SessionEvent.ACTION_REQUEST);
					} else {
						setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
					}
				} else {
					EventDispatcher.getInstance().onTransactionDisplayMessage(
						EcoA10Client.getContext().getString(R.string.ECOA10_Messages_006));
					
					EmvProcessor.applyCardResult(
						this.transactionContext.hostResult,
						this.transactionContext.cardRead.result()
					);
					
					setState(SessionStatus.REVERSE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
				}
			} else {
				EventDispatcher.getInstance().onTransactionDisplayMessage(
					EcoA10Client.getContext().getString(R.string.ECOA10_Messages_006));
				
				setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
			}
			
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			// The result is stored first and answered on the next pass; the decision waits until
			// that answer is out.
			if (this.pendingInput.type == FrameType.EMVTransactionResultInput) {
				this.transactionContext.cardRead.setResult(
					(EmvResultResponse) takeInput()
				);
				
				setEvent(SessionEvent.OUTPUT_SEND);
			} else {
				reverseWithError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			reverseWithError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			reverseWithError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			reverseWithError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Turns an error after an accepted authorization into a reversal: the host result is switched
	 * to DENIED with the error's code and message and REVERSE_TRANSACTION follows. When the host
	 * had not accepted, the error is reported through handleError.
	 */
	private void reverseWithError(final Error error) {
		if (this.transactionContext.hostResult.response.state.getDecision() == Decision.ACCEPTED) {
			Log2.log(LogLevel.Info, "Transaction will be reversed");
			EventDispatcher.getInstance().onTransactionDisplayMessage(
				EcoA10Client.getContext().getString(R.string.ECOA10_Messages_013));
			
			this.transactionContext.hostResult.response.state.setDecision(Decision.DENIED);
			this.transactionContext.hostResult.response.error.setCode(error.getCode());
			this.transactionContext.hostResult.response.error.setMessage(error.getMessage());
			
			setState(SessionStatus.REVERSE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
		} else {
			handleError(error);
		}
	}
	
	/**
	 * Sends the reversal for the stored host result synchronously. A result whose error code is
	 * "AAC" is then finalized as a denied transaction; any other code is mapped through
	 * Error.fromCode and reported through handleError.
	 */
	private void reverseTransaction() {
		Log2.log(LogLevel.Info, "Performing reversal");
		
		EmvProcessor.reverse(this.transactionContext.hostResult);
		
		Log2.log(LogLevel.Info, "Reversal performed");
		
		if (this.transactionContext.hostResult.response.error.getCode().equals("AAC")) {
			setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
		} else {
			handleError(Error.fromCode(this.transactionContext.hostResult.response.error.getCode()));
		}
	}
	
	/**
	 * Shows the DCC offer on the pinpad as the currency and amount separated by a space, and on
	 * the app through the DCC message, then waits on the user-interaction timer. Either currency
	 * choice stores transactionContext.currency and runs goOnline again with that choice;
	 * CANCELLED ends the transaction.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void requestDccSelection() throws InterruptedException {
		final DccSelectionRequest message;
		
		switch (this.event) {
		case OUTPUT_SEND:
			Log2.log(LogLevel.Info, "Requesting DCC selection");
			
			message = new DccSelectionRequest();
			message.setText(
				this.transactionContext.hostResult.response.dcc.getCurrency()
				+ " "
				+ this.transactionContext.hostResult.response.dcc.getAmount()
			);
			
			setEvent(SessionEvent.WAIT_OUTPUT_SENT);
			
			this.messenger.send(message);
			break;
			
		case ERROR_SENDING:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
			
		case WAIT_OUTPUT_SENT:
			Thread.sleep(100);
			break;
			
		case OUTPUT_SENT:
		EventDispatcher.getInstance().onTransactionDisplayMessage(
			EcoA10Client.getContext().getString(R.string.ECOA10_Messages_014));
			
			EventDispatcher.getInstance().onTransactionDisplayDCCMessage(
				this.transactionContext.hostResult.response.dcc.getMessage()
			);
			
			this.interactionTimer.start(
				UserInteraction.USER_INTERACTION.name(),
				200
			);
			
			setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
			break;
			
		case WAIT_RECEIVE_INPUT:
			Thread.sleep(100);
			break;
			
		case INPUT_RECEIVED:
			if (this.pendingInput.type == FrameType.RequestDCCCurrencySelectionInput) {
				final DccSelectionResponse response = (DccSelectionResponse) takeInput();
				
				switch (response.status) {
				case ORIGINAL_CURRENCY_SELECTED:
					Log2.log(LogLevel.Warning, "DCC original currency selected");
					// The original currency is looked up by the numeric code of the request's
					// currency.
					this.transactionContext.currency = Currency.getCurrency(Integer.valueOf(this.transactionContext.hostResult.request.currency.getCode()));
                    setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
					break;
					
				case CARDHOLDER_CURRENCY_SELECTED:
					Log2.log(LogLevel.Warning, "DCC cardholder currency selected");
					// The cardholder currency is taken from the DCC offer's currency name through
					// Currency.valueOf.
					this.transactionContext.currency = Currency.valueOf(this.transactionContext.hostResult.response.dcc.getCurrency());
					setState(SessionStatus.GO_ONLINE, SessionEvent.WITHOUT_EVENT);
					break;
					
				case CANCELLED:
					Log2.log(LogLevel.Warning, "DCC selection cancelled");
					handleError(Error.CANCELLED);
					break;
				}
			} else {
				handleError(Error.DEVICE_PROTOCOL_ERROR);
			}
			
			break;
			
		case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
		case TIMEOUT_DEVICE_MESSAGING:
		case TIMEOUT_USER_INTERACTION:
			handleError(Error.DEVICE_OPERATION_CANCELLED);
			break;
			
		case DEVICE_CONNECTION_EXCEPTION:
			handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
			break;
		
		default:
			handleError(Error.DEVICE_PROTOCOL_ERROR);
			break;
		}
	}
	
	/**
	 * Collects a signature in one of two ways chosen by pinpadSetup.requiresSignature(): the
	 * pinpad captures it through a SignatureRequest, or the app is asked through
	 * onTransactionRequestSignature and answers via onSignatureReceived. Either way the flow
	 * continues to confirmation when cardRead.isConfirmable() holds, else to finalizing; in the
	 * app path a user-interaction timeout continues the same way without a signature.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private void requestSignature() throws InterruptedException {
		SignatureRequest message;
		TransactionRequestSignatureInformation information;
		
		if (this.pinpadSetup.requiresSignature()) {
			switch (this.event) {
			case OUTPUT_SEND:
			// ACTION_REQUEST, set by the steps that decide a signature is needed, starts the
			// pinpad exchange just as OUTPUT_SEND does.
			case ACTION_REQUEST:
				Log2.log(LogLevel.Info, "Requesting signature");
				
				message = new SignatureRequest();
				
				setEvent(SessionEvent.WAIT_OUTPUT_SENT);
				
				this.messenger.send(message);
				break;
				
			case ERROR_SENDING:
				handleError(Error.DEVICE_PROTOCOL_ERROR);
				break;
				
			case WAIT_OUTPUT_SENT:
				Thread.sleep(100);
				break;
				
			case OUTPUT_SENT:
				this.interactionTimer.start(
					UserInteraction.USER_INTERACTION.name(),
					200
				);
				
				setEvent(SessionEvent.WAIT_RECEIVE_INPUT);
				break;
				
			case WAIT_RECEIVE_INPUT:
				Thread.sleep(100);
				break;
				
			case INPUT_RECEIVED:
				if (this.pendingInput.type == FrameType.RequestSignatureInput) {
					final SignatureResponse response = (SignatureResponse) takeInput();
					
					// The status is only logged; the flow continues whatever the pinpad reports.
					if (response.status == SignatureResponse.Status.SIGNATURE_DIGITALIZED) {
						Log2.log(LogLevel.Info, "Signature digitalized");
					}
					
					if (this.transactionContext.cardRead.isConfirmable()) {
						setState(SessionStatus.CONFIRM_TRANSACTION_RESULT, SessionEvent.OUTPUT_SEND);
					} else {
						setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
					}
				} else {
					handleError(Error.DEVICE_PROTOCOL_ERROR);
				}
					
				break;
				
			case TIMEOUT_DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
			case TIMEOUT_DEVICE_MESSAGING:
			case TIMEOUT_USER_INTERACTION:
				handleError(Error.DEVICE_OPERATION_CANCELLED);
				break;
				
			case DEVICE_CONNECTION_EXCEPTION:
				handleError(Error.DEVICE_UNABLE_TO_COMMUNICATE);
				break;
			
			default:
				handleError(Error.DEVICE_PROTOCOL_ERROR);
				break;
			}
		} else {
			switch (this.event) {
			case TIMEOUT_USER_INTERACTION:
				Log2.log(LogLevel.Warning, "Timeout waiting signature");
				
				if (this.transactionContext.cardRead.isConfirmable()) {
					setState(SessionStatus.CONFIRM_TRANSACTION_RESULT, SessionEvent.OUTPUT_SEND);
				} else {
					setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
				}
				break;

			case ACTION_REQUEST:
				Log2.log(LogLevel.Info, "Requesting signature");
				
				this.interactionTimer.start(
					UserInteraction.USER_INTERACTION.name(),
					200
				);
				
				// ACTION_WAIT is set before the request is dispatched, so onSignatureReceived,
				// which accepts an image only in ACTION_WAIT, is ready if the app answers at once.
				setEvent(SessionEvent.ACTION_WAIT);
				
				EventDispatcher.getInstance().onTransactionDisplayMessage(
					EcoA10Client.getContext().getString(R.string.ECOA10_Messages_012));
				
				information = TransactionHelper.buildSignatureInfo(
					this.transactionContext,
					this.device
				);
				
				EventDispatcher.getInstance().onTransactionRequestSignature(information);
				
				break;
				
			case ACTION_WAIT:
				Thread.sleep(100);
				break;
				
			case ACTION_RESULT:
				Log2.log(LogLevel.Info, "Signature received");
				
				if (this.transactionContext.cardRead.isConfirmable()) {
					setState(SessionStatus.CONFIRM_TRANSACTION_RESULT, SessionEvent.OUTPUT_SEND);
				} else {
					setState(SessionStatus.FINALIZE_TRANSACTION, SessionEvent.WITHOUT_EVENT);
				}
				
				break;
			}
		}
	}
	
	/**
	 * Builds the result from the context and device, dispatches onTransactionComplete and resets
	 * TerminalTypes, then either starts a key renewal requested by the host reply or sends the
	 * pinpad to idle, whose second pass stops the session.
	 */
	private void finalizeTransaction() {
		final TransactionResult result = TransactionHelper.buildResult(
			this.transactionContext,
			this.device
		);
		
		EventDispatcher.getInstance().onTransactionComplete(result);
		TerminalTypes.reset();
		
		// A host private-data value starting with "3031313230" triggers a key renewal on the same
		// link, after the result has already been dispatched.
		if (this.transactionContext.hostResult.response.privateData.isPresent() &&
			this.transactionContext.hostResult.response.privateData.getValue().length() > 0 &&
			this.transactionContext.hostResult.response.privateData.getValue().startsWith("3031313230")) {
			Log2.log(LogLevel.Info, "Device keys renovation needed");
			
			this.keyState = new KeyState();
			this.keyState.renewal = true;
			// Index (10–15) and check (16–23) follow the layout read in requestKeysUpdate; the key
			// name comes from hexToString of characters 24–27.
			this.keyState.keyIndex = ByteUtils.hexToString(
				this.transactionContext.hostResult.response.privateData.getValue().substring(10, 16)
			);
			this.keyState.keyCheck = this.transactionContext.hostResult.response.privateData.getValue().substring(16, 24);
			this.keyState.keyName = ByteUtils.hexToString(
				this.transactionContext.hostResult.response.privateData.getValue().substring(24, 28)
			);
			
			// Goes straight to REQUEST_LOAD_KEYS because index and check are already known,
			// bypassing the host key request of GO_REQUEST_LOAD_KEYS; renewal makes goLoadKeys
			// prefix its request with "2".
			setState(SessionStatus.REQUEST_LOAD_KEYS, SessionEvent.OUTPUT_SEND);
		} else {
			setState(SessionStatus.SET_IDLE_STATUS, SessionEvent.OUTPUT_SEND);
		}
	}
	
	/**
	 * Reports the first error of a session to the phase's callback and ignores later ones, then
	 * steers the worker. If the Messenger's current message reports isBlocking and the error is
	 * not DEVICE_UNABLE_TO_COMMUNICATE, the pinpad is sent an idle request first; otherwise the
	 * session goes straight to STOP_COMMUNICATION.
	 */
	private void handleError(final Error error) {
		if (!this.errorReported) {
			this.errorReported = true;
			// The first error also replaces initContext with a new InitContext, dropping the
			// pending transfers and host date held by the old one.
			this.initContext = new InitContext();
			
			switch (this.phase) {
			case INITIALIZATION:
				EventDispatcher.getInstance().onInitializationError(error);
				break;
				
			case TRANSACTION:
				EventDispatcher.getInstance().onTransactionError(error);
				break;
			}
		}
		
		if (this.messenger.message.isBlocking() &&
			error != Error.DEVICE_UNABLE_TO_COMMUNICATE) {
			setState(SessionStatus.SET_IDLE_STATUS, SessionEvent.OUTPUT_SEND);
		} else {
			setState(SessionStatus.STOP_COMMUNICATION, SessionEvent.WITHOUT_EVENT);
		}
	}
	
	/**
	 * Timer callback; the name matches UserInteraction.USER_INTERACTION.name(), and other names
	 * are ignored.
	 */
	@Override
	public void onUserInteractionEvent(final String type) {
		switch (type) {
		case "USER_INTERACTION":
			setEvent(SessionEvent.TIMEOUT_USER_INTERACTION);
			break;
		}
	}
	
	/**
	 * Connection-loss callback; the handler of the current status reacts on its next pass.
	 */
	@Override
	public void onConnectionException() {
		setEvent(SessionEvent.DEVICE_CONNECTION_EXCEPTION);
	}
}
