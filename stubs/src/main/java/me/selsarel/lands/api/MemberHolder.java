// Stand-in for the Lands API's MemberHolder (a land or nation).
package me.selsarel.lands.api;

public interface MemberHolder {
    String getName();
}
