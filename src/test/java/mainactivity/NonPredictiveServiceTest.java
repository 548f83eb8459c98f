/*
 * Checks how NonPredictiveService.nonPredictiveResponse picks the next screen from three call
 * fields: connection status, call status and status text. Each test stubs those three getters on
 * the mocked ConnectedCall and installs the listener mock. It then calls nonPredictiveResponse and
 * verifies that exactly one expected listener method ran. setUp wires the same Context,
 * PDApplication and Household mocks as ConferenceInResponseTest before building the service.
 */
package mainactivity;

import android.content.Context;

import com.i360.calls.application.PDApplication;
import com.i360.calls.application.mainactivity.IntentToNextScreenServiceInterface;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.application.mainactivity.NonPredictiveService;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;
import com.i360.calls.models.Household;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class NonPredictiveServiceTest {

    NonPredictiveService SUT;

    @Mock
    IntentToNextScreenServiceInterface intentToNextScreenServiceInterfaceListenerMock;//mocking a listener only
    @Mock
    public ConnectedCall ccMock;//mocking only data
    @Mock
    public Context contextMock;
    @Mock
    MainActivity maMock;
    @Mock
    Household householdMock;
    @Mock
    PDEventBus busMock;
    /**
     * Also a field-level mock, so setUp's getApplicationContext stub returns this instance.
     */
    PDApplication app = Mockito.mock(PDApplication.class);
    @Before
    public void setUp() throws Exception {
        Mockito.when(contextMock.getApplicationContext()).thenReturn(app);
        Mockito.when(ccMock.getHouseholdPD()).thenReturn(householdMock);
        SUT = new NonPredictiveService(contextMock, ccMock, maMock, busMock);

    }

    @Test
    public void test_NonPredictiveService_DisconnectActivityCalled_MethodSuccess(){

        // "Connected" together with this status text is the case that leads to the disconnect
        // screen.
        Mockito.when(ccMock.getConnectionStatus()).thenReturn("Connected");
        Mockito.when(ccMock.getCallStatus()).thenReturn("");
        Mockito.when(ccMock.getStatusText()).thenReturn("too early or too late");
        // The listener is set before nonPredictiveResponse(), since the service calls it during
        // that method.
        SUT.setIntentToNextScreenServiceInterfaceListenerForTest(intentToNextScreenServiceInterfaceListenerMock);
        SUT.nonPredictiveResponse();
        // Only this listener method is verified; calls to the listener's other methods would not
        // fail the test.
        Mockito.verify(intentToNextScreenServiceInterfaceListenerMock,Mockito.times(1)).intentNextScreenDisconnectActivity();

    }

    @Test
    public void test_NonPredictiveService_MobileCallConnectedCalled_MethodSuccess(){

        // Here the call status alone is set to "ConferenceIn", with empty connection status and
        // status text.
        Mockito.when(ccMock.getConnectionStatus()).thenReturn("");
        Mockito.when(ccMock.getCallStatus()).thenReturn("ConferenceIn");
        Mockito.when(ccMock.getStatusText()).thenReturn("");
        SUT.setIntentToNextScreenServiceInterfaceListenerForTest(intentToNextScreenServiceInterfaceListenerMock);
        SUT.nonPredictiveResponse();
        Mockito.verify(intentToNextScreenServiceInterfaceListenerMock,Mockito.times(1)).intentNextScreenNonPredictiveMobileCallConnected();

    }

    @Test
    public void test_NonPredictiveService_MobileCallIntroCalled_MethodSuccess(){

        // Here only the status text is set; the connection and call status are both empty.
        Mockito.when(ccMock.getConnectionStatus()).thenReturn("");
        Mockito.when(ccMock.getCallStatus()).thenReturn("");
        Mockito.when(ccMock.getStatusText()).thenReturn("The number you called did not connect.  Press 'Call Number' when you are ready.");
        SUT.setIntentToNextScreenServiceInterfaceListenerForTest(intentToNextScreenServiceInterfaceListenerMock);
        SUT.nonPredictiveResponse();
        // Passes only when intentNextScreenNonPredictiveMobileCallIntro() is called exactly once.
        Mockito.verify(intentToNextScreenServiceInterfaceListenerMock,Mockito.times(1)).intentNextScreenNonPredictiveMobileCallIntro();

    }
}
