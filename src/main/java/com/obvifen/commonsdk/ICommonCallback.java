package com.obvifen.commonsdk;

import android.os.Bundle;

/**
 * The SDK's answers to the game: caseId says what happened (110 login, 120 logout, 144 exit
 * confirm, ...), bundle carries its values.
 */
public interface ICommonCallback {
    void commonCallFunc(int caseId, int sdkId, String funcName, Bundle bundle);
}
