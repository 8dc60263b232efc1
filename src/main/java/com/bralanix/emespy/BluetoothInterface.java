/*
 * Drives a Bluetooth measurement module in two phases. connect opens an outbound RFCOMM link to
 * the paired device chosen by the constructor, puts the module in command mode, sends it this
 * phone's adapter address (and optionally a service UUID), leaves command mode and starts
 * measurements at the chosen period. The receiver thread then closes that link, listens on a
 * server socket and takes one comma-separated reading per accepted connection. Status events go to
 * the status handler as arg1 codes and readings go to the data handler. Static volatile flags are
 * shared by the receiver, its two timer threads and disconnect, which only raises a flag the
 * receiver acts on at the next reading.
 */
package com.bralanix.emespy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothInterface {
	protected static final boolean SCENARIO_2=false;
	protected static final String TAG = null;
	/**
	 * Connection attempts made so far; static, so every instance shares the count, and it is reset
	 * to 0 after the last failed retry, in the generic failure path and by disconnect.
	 */
	private static int nbTry=0;
	/**
	 * Cross-thread flags: disconnectQuery is set by disconnect and read by the receiver;
	 * passeConnection and passeLecture tell the timer threads that an accept or a line read
	 * finished in time; socketIsConnected keeps the drain loop running.
	 */
	private static volatile boolean disconnectQuery = false, passeConnection=false, passeLecture=false, socketIsConnected=false;
	private static BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
	private Thread connectionThread;
	/**
	 * Battery reading below which message 8 is sent; it is compared only while a disconnect
	 * request is handled.
	 */
	private int tensionBatterie = 2450;
	 protected boolean erreur = false;
	private Handler handler;
	private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	private BluetoothServerSocket sSock = null;
	private InputStream receiveStream = null;
	public OutputStream sendStream = null;
	protected boolean connected = false, secondMessAEnvoyer=false;;
	private ReceiverThread receiverThread;
	/**
	 * Measurement period in seconds: sent to the module in the mesbt command and used as the base
	 * of both timeouts.
	 */
	private int cadencement = 5;
	
	private String stringUUID = "0373EDC0-EB01-11E2-91E2-0800200C9A66";
	/**
	 * Milliseconds the receiver waits for an incoming connection before sending message 9; derived
	 * from cadencement in the constructor.
	 */
	private int latenceReponse	;
    /**
     * When true, connect also sends the se command and the server listens on stringUUID instead of
     * the other fixed UUID.
     */
    private boolean specialUUID;
	private Context context;
	
	public void setSpecialUUID(boolean specialUUID) {
		this.specialUUID = specialUUID;
	}
	
	public boolean isSpecialUUID() {
		return specialUUID;
	}
	
	@SuppressLint("NewApi")
	public BluetoothInterface(Handler hstatus, Handler h, String deviceName,
			int Cadence, Context lecontext){
		context=lecontext;
		// Takes the first bonded device, in the set's order, whose name contains deviceName; if
		// none matches, device stays null and connect's thread fails in its generic catch, sending
		// 6 then 2.
		Set<BluetoothDevice> setpairedDevices = bAdapter.getBondedDevices();
		BluetoothDevice pairedDevices[] = new BluetoothDevice[setpairedDevices.size()];
		pairedDevices = setpairedDevices.toArray(pairedDevices);
			  for(int i=0;i<pairedDevices.length;i++){
				  if(pairedDevices[i].getName() != null && pairedDevices[i].getName().contains(deviceName)){
					  this.device=pairedDevices[i];
					  try{
						  
					  		this.close();
					  		this.closeServeur();
					  	try {
					        Method m = device.getClass().getMethod(
					            "createInsecureRfcommSocket", new Class[] { int.class });
					        // This channel-1 socket is never connected: connect's thread closes it
					        // and replaces it with one from createRfcommSocket.
					        socket =(BluetoothSocket)m.invoke(device, 1);
				            bAdapter.cancelDiscovery();
					    } catch (Exception e) {
					        e.printStackTrace();
					    }
					  }catch(SecurityException e){
						  e.printStackTrace();
					  }catch(IllegalArgumentException e1){
						  e1.printStackTrace();
					  }	  
					  break;
				  }
				  
			  }
		    disconnectQuery=false;
			this.cadencement=Cadence;
			// Example: Cadence 5 gives 5*1000*3 = 15000 ms; Cadence 7 gives 14000 + (7/2 = 3)*1000
			// = 17000 ms, the integer division dropping the half.
			if(cadencement<=5)
				latenceReponse= cadencement*1000*3;
			else this.latenceReponse= cadencement*1000*2+(cadencement/2*1000);
			this.handler=hstatus;
			// Created but not started; connect's thread starts it only after the command exchange
			// succeeds, and since a Thread starts once, a second success on the same instance
			// throws IllegalThreadStateException into the generic catch.
			receiverThread = new ReceiverThread(h);
	}

	/**
	 * Returns the adapter's reported address, or the secure setting when the adapter gives the
	 * placeholder; if that lookup throws, the placeholder is kept, and the setting itself may be
	 * null.
	 */
	public static String getBluetoothMacAddress(Context mContext) {
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    String bluetoothMacAddress = mBluetoothAdapter.getAddress();
	    
	    // Newer Android versions hide the real address behind a placeholder
	    if(mBluetoothAdapter.getAddress().equals("02:00:00:00:00:00")){
	    	try{
	    		bluetoothMacAddress= Settings.Secure.getString(mContext.getContentResolver(), "bluetooth_address");
	    	}catch(Exception e){}
	    }
	    System.out.println("addr : "+bluetoothMacAddress);
	    return bluetoothMacAddress;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void connect(boolean send2UUID){
		setSpecialUUID(send2UUID);
        connectionThread = new Thread(new Runnable() {
            BufferedReader br;
            InputStreamReader isr;
            String retour;
            // Each helper wraps receiveStream in a new reader and reads one reply line; if the
            // stream has ended, readLine returns null and equals throws NullPointerException,
            // which lands in the generic catch and is not retried.
            public void checkCommandMode() throws IOException{
            	isr = new InputStreamReader(receiveStream);
				br = new BufferedReader(isr);
				retour = br.readLine();
				if(!retour.equals("CMD")) throw new IOException();
            }
            public void setRemoteAddress() throws IOException{
            	// Example: adapter address 12:34:56:78:9A:BC is sent as sr,123456789ABC followed
            	// by a carriage return; a null address makes replaceAll throw.
            	String addr="sr,"+getBluetoothMacAddress(context).replaceAll(":", "")+"\r";
            	System.out.println("addr : "+addr);
		        sendStream.write(addr.getBytes()); 
		        sendStream.flush();
		        isr = new InputStreamReader(receiveStream);
				br = new BufferedReader(isr);
				retour = br.readLine();
				System.out.println("setRemoteAddress : "+retour);
				if(!retour.equals("AOK")) throw new IOException();
            }
            public void setServiceUuid() throws IOException{
            	// Sent with dashes removed; the receiver later listens on the same stringUUID when
            	// specialUUID is set.
            	String uuid="se,"+stringUUID.replaceAll("-", "")+"\r";
            	sendStream.write(uuid.getBytes()); 
            	sendStream.flush();
		        isr = new InputStreamReader(receiveStream);
				br = new BufferedReader(isr);
				retour = br.readLine();
				if(!retour.equals("AOK")) throw new IOException();
            }
            public void leaveCommandMode() throws IOException{
		        sendStream.write("---\r".getBytes()); 
		        sendStream.flush();
		        isr = new InputStreamReader(receiveStream);
				br = new BufferedReader(isr);
        		retour = br.readLine();
        		System.out.println("leaveCommandMode : "+retour);
        		if(!retour.equals("END")) throw new IOException();
            }
            public void startMeasures() throws IOException{
		        sendStream.write(("mesbt "+cadencement+">").getBytes()); 
		        sendStream.flush();
        		isr = new InputStreamReader(receiveStream);
				br = new BufferedReader(isr);
				retour = br.readLine();
        		System.out.println("startMeasures : mesbt "+cadencement+">"+retour);
        		// Only an ERR reply fails; any other line is taken as acceptance.
        		if(retour.equals("ERR"))throw new IOException();
            }
        	@Override
        	public void run() {
        		System.out.println("avant connectionThread");
        		try {
        			// Waits 5 s before dialing; each retry calls connect again and so waits again
        			// on a new thread.
        			Thread.sleep(5000);
        			bAdapter.cancelDiscovery();
        			close();
        			// close first drops the constructor's socket and any streams left from an
        			// earlier attempt.
        			Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
        			socket =(BluetoothSocket)m.invoke(device, 1);
					socket.connect();
        			socketIsConnected = true;
        			sendStream = socket.getOutputStream();
        			receiveStream = socket.getInputStream();

					// Command mode: set remote address, optional UUID, leave, then start measurements
					sendStream.write("$$$".getBytes());
					sendStream.flush();
					// The module must answer CMD to $$$; any other line raises IOException and
					// counts as a retryable failure.
					checkCommandMode();
					setRemoteAddress();
					if(isSpecialUUID()){
						setServiceUuid();
					}
					leaveCommandMode();
					startMeasures();
					
					connected = true;
					if(isSpecialUUID()){
						System.out.println("Recent module");
					}else System.out.println("Ancien module");
                	// Success sends status 1 then 6.
                	Message msg = handler.obtainMessage();msg.arg1 = 1;handler.sendMessage(msg);
                	msg = handler.obtainMessage();msg.arg1 = 6;handler.sendMessage(msg); 

					// receiverThread's first step closes this outbound socket and its streams, so
					// readings only arrive over connections the server socket accepts.
					openStreams();
					receiverThread.start();
				} catch (IOException e) {
					// Retry trace with send2UUID true: failures leave nbTry at 1 (retry with the
					// UUID), 2 and 3 (retries without); the fourth failure sees 3, resets it and
					// sends 6 then 2, so at most four attempts run. A failure after connected was
					// set is neither retried nor reported.
					if(nbTry<3)
					{
						if(!connected)
						{
							close();
							nbTry++;
							if(isSpecialUUID()&&nbTry<2)connect(true);
							else connect(false);
						}
					} else {
						nbTry=0;
						Log.v("N","Connection Failed : " + e.getMessage());
						e.printStackTrace();

	                	Message msg = handler.obtainMessage();msg.arg1 = 6;handler.sendMessage(msg);
	                	msg = handler.obtainMessage();msg.arg1 = 2;handler.sendMessage(msg);
						connected = false;
			                
			               
						close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// Any other failure (device not found, no answer, no address) ends as a failed
					// connection.
					nbTry=0;
                	Message msg = handler.obtainMessage();msg.arg1 = 6;handler.sendMessage(msg);
                	msg = handler.obtainMessage();msg.arg1 = 2;handler.sendMessage(msg);
					close();
				}

        	}

        });

        connectionThread.start();
       
	}
	
	/**
	 * Refreshes both stream fields from the current socket; on failure it disconnects without
	 * message 7, and any stream that could not be got stays null.
	 */
	public void openStreams() {
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				this.disconnect(true);
				connected = false;
				e.printStackTrace();
				Log.v(TAG, "Error Configuration Entrees/Sorties");
				
			}

			receiveStream = tmpIn;
			sendStream = tmpOut;
	}
	
	/**
	 * decoSale true suppresses message 7. Nothing is closed here: the flag makes the receiver, at
	 * its next line, answer s instead of c, send 6 (and 8 on low battery), drain and stop.
	 */
	public void disconnect(boolean decoSale) {
		Log.v(TAG, "Deconnexion");
		if(!decoSale)
		{
        	Message msg = handler.obtainMessage();msg.arg1 = 7;handler.sendMessage(msg);
		}
		disconnectQuery=true;
		connected = false;
		nbTry=0;
	}

	/**
	 * Closing the server socket makes a blocked accept throw, which the receiver handles as an
	 * error with message 3.
	 */
	public void closeServeur(){
		if (sSock!= null){
			try {
				System.out.println("close socket: "+new Date());
				sSock.close();
			} catch (Exception e) {
				Log.v(TAG, "Erreur fermeture socket");  
			}
			sSock = null;
		}
		Log.v(TAG, "server closed");
	}
	
	/**
	 * Each resource is closed independently and its field nulled, so repeated calls only log;
	 * close errors are logged, never thrown.
	 */
	public void close(){
		if (receiveStream!= null){
			try {receiveStream.close();} catch (Exception e) {Log.v(TAG, "Erreur fermeture entree du pipe");}
			receiveStream = null;
			Log.v(TAG, "input ferme");
		}
		if (sendStream!= null){
			try {sendStream.close();} catch (Exception e) {Log.v(TAG, "Erreur fermeture sortie du pipe");}
			sendStream = null;
			Log.v(TAG, "output ferme");
		}
		if (socket != null){
			try {socket.close();} catch (Exception e) {Log.v(TAG, "Erreur fermeture socket");  }
			socket = null;
			Log.v(TAG, "socket closed");
		}
		Log.v(TAG, "closed");
	}

	// Stops the module if no line was read within one period
	private class Latence extends Thread{
		@Override
		public void run() {
			try {
				synchronized (this) {
					// Waits one period, or less when the receiver notifies after reading a line; a
					// notify sent before the wait starts is lost, so the full period passes, but
					// passeLecture is already true by then.
					this.wait(cadencement*1000);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The flag is reset here when the line arrived in time, so each reading's timer
			// consumes the flag set for it.
			if(!passeLecture)
			{
				try {
					sendStream.write("s".getBytes()); close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	else passeLecture=false;
				
		}
			
	}
	// Closes everything if no incoming connection arrives in time
	private class LatenceAnswerThread extends Thread{
		public void run(){
			System.out.println("nouveau thread latence: "+ getId()+"  "+new Date());
			try {
				synchronized (this) {
					// First waits latenceReponse ms, cut short by the receiver's notify after
					// accept.
					this.wait(latenceReponse);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// With no connection yet, sends 9, allows one more period, sends 6, then closes the
			// client and server sockets so the pending accept fails.
			if(!passeConnection){
				synchronized(this){
				try{
					Message msg = handler.obtainMessage();msg.arg1 = 9;handler.sendMessage(msg);
					this.wait(cadencement*1000);
                	msg = handler.obtainMessage();msg.arg1 = 6;handler.sendMessage(msg);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				}
				if (!passeConnection){
					close();
					closeServeur();
				}
			}
			else passeConnection=false;
			System.out.println("fin de thread latence: "+ getId()+"  "+new Date());
		}
	}

	
	private class ReceiverThread extends Thread {
		Handler handler2;
		ReceiverThread(Handler h){
			handler2 = h;
		}
		@Override
		public void run() {
			socketIsConnected = true;

			

		try{
			System.out.println("Serveur");
			// Drops the outbound command link before listening.
			close();
				
			if(isSpecialUUID())sSock = bAdapter.listenUsingRfcommWithServiceRecord("ServeurSocket", UUID.fromString(stringUUID));
			else sSock = bAdapter.listenUsingRfcommWithServiceRecord("ServeurSocket", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			
		} catch (Exception e) { 
			// Failure to listen sends 3 and ends the thread without accepting anything.
			Message msg = handler.obtainMessage();msg.arg1 = 3;handler.sendMessage(msg);
				
			closeServeur();
			e.printStackTrace();
			return; 
		} 
		// Each pass accepts one connection, reads one line from it and either forwards the reading
		// and loops, or handles a pending disconnect and exits; an accept, read or parse error
		// sends 3, closes everything and exits.
		while (true){
					LatenceAnswerThread latReponseData;
					connected=false;
					// A fresh timer each pass, since a Thread cannot be restarted.
					latReponseData = new LatenceAnswerThread();
		try {
				
				latReponseData.start();
				System.out.println("attente connexion: "+new Date());
				try{
					socket = sSock.accept();
				}catch (IOException e1) {
					System.out.println("catch accept connexionConnection Failed : " + e1.getMessage());
					Log.v("N","Connection Failed : " + e1.getMessage());
					
					e1.printStackTrace();
					Message msg = handler.obtainMessage();msg.arg1 = 3;handler.sendMessage(msg);
					close();
					closeServeur();
					break;
					
				}
					
				// Set before notify so the timer, on waking, sees the connection arrived and
				// resets the flag.
				passeConnection=true;
				synchronized (latReponseData) {
					latReponseData.notify();
				}	
				
				if(socket.isConnected()){
					connected=true;
					
				}		else connected=false;
				
				socketIsConnected = true;
				// If neither holds, this connection is skipped and the loop waits for the next
				// one.
				if ((connected)||(disconnectQuery)){
					
		        	try{ 
		        		String chrarElem =new String();
		        		receiveStream = socket.getInputStream();
		        		sendStream = socket.getOutputStream();
		        		String received ="";
		        		
		        		int i = 0;
		        		InputStreamReader isr = new InputStreamReader(receiveStream);
						BufferedReader br = new BufferedReader(isr);
						// Started just before the blocking readLine; passeLecture and the notify
						// below end it early.
						Latence latLecture = new Latence();
		        		latLecture.start();
		        		received = br.readLine();
		        		System.out.println(received);
		        		passeLecture=true;
		        		synchronized (latLecture) {
							latLecture.notify();
						}
		        		// A link that closes before its line ends the reception like a read error.
		        		if(received == null) throw new IOException();
		        		// c acknowledges the reading; during a disconnect s is sent below instead.
		        		if(!disconnectQuery)sendStream.write("c".getBytes());
		        		// Line format: battery,value1,value2,...
		        		String tabValues[] = received.split(",");
		        		double batterieVal=Double.valueOf(tabValues[0]);
		        		double data[] = new double[tabValues.length-1];
		        		for (i = 1; i < tabValues.length; i++){
		        			data[i-1] = Double.valueOf(tabValues[i]);
		        		}
		        		if (disconnectQuery){
		        			sendStream.write("s".getBytes());
		        			disconnectQuery=false;
		        				Message msg = handler.obtainMessage();msg.arg1 = 6;handler.sendMessage(msg);
		        			// Example: a battery value of 2300 is below 2450, so 8 follows 6; at
		        			// 2450 or more only 6 is sent.
		        			if(batterieVal<tensionBatterie){
		        				msg = handler.obtainMessage();msg.arg1 = 8;handler.sendMessage(msg);
		        			}
		        			
		        				
		        		// Drain until the module drops the link
		        		while(socketIsConnected){
		        			try{
		        				receiveStream.read();
		        			}catch (IOException io){
		        				socketIsConnected=false;
		        				close();
		        				closeServeur();
		        			}
		        		}
		        		break;
		        	}
		        	else
		        	{
		        		
			        		// A normal reading goes to the data handler under the keys batterie
			        		// and arrayData, and the loop returns to accept.
			        		Message msg = handler2.obtainMessage();
					        Bundle b = new Bundle();
					        b.putDouble("batterie", batterieVal);
					        b.putDoubleArray("arrayData", data);
							msg.setData(b);
							handler2.sendMessage(msg);
		        	}
		        	
		        	}catch(IOException | NumberFormatException e) {
		        		System.out.println("exeption Thread de reception");
		        			Log.v(TAG,"Error Thread de reception");
		        			
		        			e.printStackTrace();
		        			Message msg = handler.obtainMessage();msg.arg1 = 3;handler.sendMessage(msg);
		        			close();
		        			closeServeur();
		        			break;
		        			
		        			
					}
		        		}
				}
			catch (IllegalThreadStateException e1) {
				System.out.println("exeption IllegalThreadStateException "+e1.toString());
			}
				
		}
		}
		
	}
}
