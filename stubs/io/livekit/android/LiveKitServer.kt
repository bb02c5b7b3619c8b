// Stand-in for the LiveKit Android SDK (io.livekit.android); see util/Flow.kt and LiveKitServer.kt.
package io.livekit.android

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.RemoteAudioTrack
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.RemoteVideoTrack
import io.livekit.android.room.track.Track

/**
 * The LiveKit server side of the stand-in, in memory: tokens the app's API server issued, the rooms,
 * the app's connections in them, and the other members (the peers' phones), which the API stand-in
 * or a test brings in and out. Data the app publishes is kept per room.
 */
object LiveKitServer {
    private class ServerRoom {
        val clients = mutableListOf<Pair<Room, String>>()
        /** Other members by identity, with the sources they publish. */
        val peers = linkedMapOf<String, List<Track.Source>>()
        val data = mutableListOf<Pair<String?, ByteArray>>()
    }

    private val tokens = HashMap<String, Pair<String, String>>()
    private val rooms = HashMap<String, ServerRoom>()

    /** A token that lets [identity] join [roomName]. */
    @Synchronized
    fun issueToken(roomName: String, identity: String): String {
        val token = "lk_" + java.util.UUID.randomUUID().toString().replace("-", "")
        tokens[token] = roomName to identity
        return token
    }

    @Synchronized
    internal fun join(client: Room, token: String) {
        val (roomName, identity) = tokens[token] ?: throw IllegalStateException("invalid token")
        val room = rooms.getOrPut(roomName) { ServerRoom() }
        client.name = roomName
        client.localParticipant.identity = Participant.Identity(identity)
        room.clients += client to identity
        client.state = Room.State.CONNECTED
        // The members already in the room come with the join, so they are there when Connected is raised.
        room.peers.forEach { (peer, sources) -> addPeer(client, peer, sources) }
        client.emit(RoomEvent.Connected(client))
    }

    @Synchronized
    internal fun leave(client: Room) {
        rooms.values.forEach { room -> room.clients.removeAll { it.first === client } }
    }

    @Synchronized
    internal fun publishData(client: Room, data: ByteArray, topic: String?) {
        rooms[client.name]?.data?.add(topic to data)
    }

    /** A peer joins [roomName] and publishes [sources]; the app's connections see it and subscribe. */
    @Synchronized
    fun joinPeer(roomName: String, identity: String, vararg sources: Track.Source) {
        val room = rooms.getOrPut(roomName) { ServerRoom() }
        room.peers[identity] = sources.toList()
        room.clients.forEach { addPeer(it.first, identity, sources.toList()) }
    }

    /** A peer leaves [roomName]. */
    @Synchronized
    fun leavePeer(roomName: String, identity: String) {
        val room = rooms[roomName] ?: return
        room.peers.remove(identity)
        for ((client, _) in room.clients) {
            val key = Participant.Identity(identity)
            val participant = client.remoteParticipants[key] ?: continue
            client.remoteParticipants = client.remoteParticipants - key
            client.emit(RoomEvent.ParticipantDisconnected(client, participant))
        }
    }

    /** The identities connected from the app to [roomName]. */
    @Synchronized
    fun connected(roomName: String): List<String> = rooms[roomName]?.clients?.map { it.second }.orEmpty()

    /** The data messages the app published in [roomName], as (topic, payload). */
    @Synchronized
    fun dataOf(roomName: String): List<Pair<String?, ByteArray>> = rooms[roomName]?.data?.toList().orEmpty()

    private fun addPeer(client: Room, identity: String, sources: List<Track.Source>) {
        val participant = RemoteParticipant(Participant.Identity(identity))
        client.remoteParticipants = client.remoteParticipants + (participant.identity!! to participant)
        client.emit(RoomEvent.ParticipantConnected(client, participant))
        for (source in sources) {
            val track = if (source == Track.Source.CAMERA) RemoteVideoTrack("camera") else RemoteAudioTrack("microphone")
            val publication = RemoteTrackPublication(track, source, participant)
            participant.addPublication(publication)
            client.audioSince[track.sid] = System.currentTimeMillis()
            client.emit(RoomEvent.TrackPublished(client, publication, participant))
            client.emit(RoomEvent.TrackSubscribed(client, track, publication, participant))
        }
    }
}
