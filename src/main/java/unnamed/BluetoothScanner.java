/*
 * Finds nearby Bluetooth devices and, for each of them, the service records matching the given
 * UUIDs. Each discovery step blocks the calling thread until the matching listener callback calls
 * notify or a 30 second wait ends. scan runs the device inquiry first and then the service search,
 * because searchServices walks the devices vector that the inquiry fills. services gets one slot
 * per device, index-aligned with devices, and serviceUrl reads that slot. A slot stays null when
 * no record arrives for its device. Callers share one instance obtained from getInstance.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothScanner implements DiscoveryListener {

	    public Vector devices, services;

	    private boolean inquiryDone;
	    public static BluetoothScanner instance;

	    public static BluetoothScanner getInstance() {
	    	if ( instance == null ) {
	    		instance = new BluetoothScanner();
	    	}
	    	return instance;
	    }

	    private BluetoothScanner() {
	    	devices = new Vector();
	        services = new Vector();
	    }

	    public static UUID[] createUuids(){
	        UUID[] uuid = new UUID[1] ;
	        // 0x1101 is the short UUID of the Bluetooth Serial Port Profile.
	        uuid[0] = new UUID(0x1101);
	        return uuid;
	    }

	    public final int scan(UUID[] uuid){
	    	inquireDevices();
	        searchServices(uuid);
	        return devices.size();
	    }

	    /**
	     * Searches devices
	     */

	    private int inquireDevices() {
			try {
				devices.removeAllElements();
				inquiryDone = false;
				LocalDevice device = LocalDevice.getLocalDevice();
				DiscoveryAgent agent = device.getDiscoveryAgent();

				// Starts an inquiry and waits until it is completed
				agent.startInquiry(DiscoveryAgent.GIAC, this);

				// Waits for the completion of the inquiry

				while (!inquiryDone) {
					synchronized (this) {
						this.wait(30000); // time out on inquiry, 30 seconds
					}
					// If the 30 second wait ended without inquiryCompleted setting the flag, the
					// inquiry is cancelled and the loop waits again until the flag is set.
					if (!inquiryDone) {
						agent.cancelInquiry(this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return devices.size();
		}

	    /**
	     * Adds discovered device to internal list.
	     */
	    
	    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass cod) {
	        devices.addElement(remoteDevice);
	    }

	    public final void inquiryCompleted(int discType) {
	        inquiryDone = true;
	        synchronized (this) {
	            this.notify();
	        }
	    }

	    /**
	     * Searches the given services on each discovered device
	     */

	    private void searchServices(UUID[] uuid) {
			services.removeAllElements();
			try {
				LocalDevice device = LocalDevice.getLocalDevice();
				DiscoveryAgent agent = device.getDiscoveryAgent();

				if (devices.size() > 0) {
					for (int i = 0;	i < devices.size(); i++) {
						inquiryDone = false;
						// The placeholder is added before the search starts, so servicesDiscovered
						// writes this device's record into the last slot and services stays
						// index-aligned with devices.
						services.addElement(null);

						// Starts searching services and waits until it is completed
						int status = agent.searchServices(null, uuid,
								(RemoteDevice) devices.elementAt(i), this);

						synchronized (this) {
							this.wait(30000); // time out 30 seconds
						}
						if (!inquiryDone) {
							agent.cancelServiceSearch(status);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	    public final void servicesDiscovered(int transID,ServiceRecord[] records) {
	        // Every record goes into the same last slot, so when several arrive each overwrites
	        // the previous one and only the last is kept.
	        int pos = services.size() - 1;
	        for (int i=0;i<records.length;i++) {
	            services.setElementAt(records[i], pos);
	        }
	    }
	    
	    public final void serviceSearchCompleted(int transactionId,int responseCode){
	        inquiryDone = true;
	        synchronized (this) {
	            this.notify();
	        }
	    }

	    public final String deviceName(int i){
	        try {
	            return ((RemoteDevice)(devices.elementAt(i))).getFriendlyName(false);
	        } catch (Exception e) {
	        	e.printStackTrace();
	            return "Error";
	        }  
	    }

	    public final String serviceUrl(int i){
	        try {
	            // A null slot makes the method call throw, and the method then returns "Error".
	            return ((ServiceRecord)(services.elementAt(i))).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false);
	        } catch (Exception e) {
	        	e.printStackTrace();
	            return "Error";
	        }  
	    }
	}
